/*
 * Fills a screen that describes one vehicle type. intitData loads the vehicle image with Glide,
 * using one drawable as both the placeholder and the error image and caching on disk. It then
 * writes the name, start price, start distance, load, volume and overrun charge into text views.
 * It reads the layout's synthetic view references, so it must run only after the view has been
 * created. The lifecycle overrides only call super and log.
 */
package com.garnetix.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garnetix.R
import com.garnetix.base.BaseFragment
import com.garnetix.model.CarTypeModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.layout_maincartypefragment.*

open class MainCarTypeFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.layout_maincartypefragment, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    @SuppressLint("SetTextI18n")
    fun intitData(carTypeModel: CarTypeModel.CarTypeInfo) {
        Glide.with(this).load(carTypeModel.car_url).placeholder(R.mipmap.ic_defaultload).error(R.mipmap.ic_defaultload)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivCarImg)
        tvCarTypeName.text = carTypeModel.car_type
        // Removes a zero fraction before adding the currency sign, so "30.00" becomes "30元".
        tvMoneyBy5Km.text = carTypeModel.car_start_price.replace(".00", "") + "元"
        // The start distance is formatted into a string resource rather than joined as text.
        tvKilomters.text = String.format(resources.getString(R.string.text_017), carTypeModel.car_start_kilometers)//起步公里
        tvWeight.text = carTypeModel.car_load
        tvCarLWH.text = carTypeModel.car_volume
        tvOverstepMoneyBy1Km.text = String.format(resources.getString(R.string.text_048), carTypeModel.car_charge)//超出公里

    }

    override fun onStop() {
        super.onStop()
        Log.i("MainCarTypeFragment", "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i("MainCarTypeFragment", "onDestroy")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("MainCarTypeFragment", "onDestroy")
    }
}
