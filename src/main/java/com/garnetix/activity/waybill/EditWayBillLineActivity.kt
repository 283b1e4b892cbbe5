/*
 * Lets the user edit one address entry of a waybill line (address, detail, contact name and phone)
 * and returns it to the caller. onCreate reads the "type" and "mainline" extras, and initView
 * wires the text fields, fills them from the mainline and installs listeners. Typing in the
 * address field sends an asynchronous input-tips query whose answer arrives in onGetInputtips.
 * Picking a tip or a map point (onActivityResult) sets the address and coordinates. The OK button
 * validates the input, writes it back into the same mainline object and finishes with result code
 * 200.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garnetix.R
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.base.BaseAdapter
import com.garnetix.model.MainLineListModel
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.amap.api.services.core.AMapException
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip

/**
 * Is its own click handler for every button and clear icon, and its own Inputtips listener for the
 * address suggestions.
 */
class EditWayBillLineActivity : BaseActivity(), View.OnClickListener, Inputtips.InputtipsListener {


    /**
     * Rebuilt on every successful tip query; each row click copies that tip's name, address and
     * point into the fields below.
     */
    var adapter: BaseAdapter<Tip>? = null
    /**
     * Read from the intent in onCreate. 0 selects the text_036 title, a required and validated
     * phone and the first empty-address toast; any other value selects the text_037 title, the
     * optional-field hints and the second toast.
     */
    var type = 1
    var linesize = 1
    /**
     * Coordinates are kept as strings. Only the prefill, a tip click or a map result changes them;
     * typing an address by hand leaves the last pair in place.
     */
    var latitude = ""
    var longitude = ""
    var address = ""
    var addressDetail = ""
    var userName = ""
    var userPhone = ""
    /**
     * Called by Inputtips after the async query started in the address watcher. It filters the
     * tips and replaces the list adapter, but never shows the list; visibility is left to the
     * address field's focus listener.
     */
    override fun onGetInputtips(tipList: MutableList<Tip>?, rCode: Int) {
        // Only a successful result updates the list. Any other code leaves the previous tips on
        // screen.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            result = tipList as ArrayList<Tip>
            // drop tips that carry no coordinates
            val list = ArrayList<Int>()
            for (index in result.indices) {
                if (result[index].point == null) {
                    list.add(index)
                }
            }
            for (i in list.reversed()) {
                result.remove(result[i])
            }

            // The binder runs once per row; the click lambda captures that row's Tip, so each row
            // writes its own point into latitude and longitude.
            adapter = BaseAdapter(R.layout.layout_tips_item, result) { view: View, item: Tip ->

                view.findViewById<TextView>(R.id.tvAddress).setText(item.name)
                view.findViewById<TextView>(R.id.tvAddressDetile).setText(item.address)
                view.setOnClickListener {
                    address = item.name
                    addressDetail = item.address
                    latitude = "" + item.point.latitude
                    longitude = "" + item.point.longitude
                    // Clearing focus hides the list through the focus listener; setText then also
                    // fires the address watcher, which sends one more tip query for the chosen
                    // name.
                    findViewById<EditText>(R.id.editAddress).clearFocus()
                    findViewById<EditText>(R.id.editAddress).setText(address)
                    findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE

                }
            }
            findViewById<RecyclerView>(R.id.rvList).setAdapter(adapter)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The status bar colour is set before setContentView, and the extras are read before initView,
     * because initView branches on type and fills the fields from mainline.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_editwaybillline)
        type = intent.getIntExtra("type", 1)
        mainline = intent.getSerializableExtra("mainline") as MainLineListModel.MainLine?
        initView()
    }

    var result: ArrayList<Tip> = ArrayList()
    /**
     * The object handed back in the result. The default instance is replaced by whatever the
     * "mainline" extra holds.
     */
    var mainline: MainLineListModel.MainLine? = MainLineListModel.MainLine()
    /**
     * Every watcher is installed before the fields are prefilled at the end. The prefill therefore
     * already shows the clear icons, and it starts one tip query for the stored address.
     */
    private fun initView() {
        if (type == 0) {
            findViewById<TextView>(R.id.tvTitle).setText(resources.getText(R.string.text_036))
        } else {
            findViewById<TextView>(R.id.tvTitle).setText(resources.getText(R.string.text_037))

            findViewById<EditText>(R.id.editAddress).setHint("请输入目的地!")
            findViewById<EditText>(R.id.editPhone).setHint("请输入联系人电话（可不填）")
            findViewById<EditText>(R.id.editName).setHint("请输入收货人姓名（可不填）")
        }
        findViewById<TextView>(R.id.tvRight).setText(resources.getText(R.string.text_038))
        findViewById<TextView>(R.id.tvRight).setTextColor(resources.getColor(R.color.color_1488ff))

        findViewById<ImageView>(R.id.ivLeft).setImageResource(R.mipmap.ic_back)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)

        findViewById<EditText>(R.id.editAddress).setOnClickListener(this)
        findViewById<Button>(R.id.btnOk).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRight).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClearAddress).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClearPhone).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClearAddressDetile).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClearName).setOnClickListener(this)


        // Formats the phone as 3-4-4 digit groups while typing. Appending "1" to "138" gives
        // length 4 with a non-space fourth char, so it becomes "138 1". Deleting back to "138 "
        // (length 4, trailing space) trims it to "138". Length 9 does the same for the second gap:
        // "138 12345" becomes "138 1234 5". Each setText re-enters this watcher, but the new
        // length (5, 3, 10 or 8) matches neither branch, so it does not loop.
        findViewById<EditText>(R.id.editPhone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                temp = p0
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                var tep = p0.toString()
                if (tep.length == 4) {
                    if (tep.substring(3) == " ") {
                        tep = tep.substring(0, 3)
                        findViewById<EditText>(R.id.editPhone).setText(tep)
                        // Moving the cursor to the end keeps typing after the inserted or removed
                        // space.
                        findViewById<EditText>(R.id.editPhone).setSelection(tep.length)

                    } else {
                        tep = tep.substring(0, 3) + " " + tep.substring(3)
                        findViewById<EditText>(R.id.editPhone).setText(tep)
                        findViewById<EditText>(R.id.editPhone).setSelection(tep.length)
                    }

                } else if (tep.length == 9) {
                    if (tep.substring(8) == " ") {
                        tep = tep.substring(0, 8)
                        findViewById<EditText>(R.id.editPhone).setText(tep)
                        findViewById<EditText>(R.id.editPhone).setSelection(tep.length)
                    } else {
                        tep = tep.substring(0, 8) + " " + tep.substring(8)
                        findViewById<EditText>(R.id.editPhone).setText(tep)
                        findViewById<EditText>(R.id.editPhone).setSelection(tep.length)
                    }

                }
            }

            // Holds the sequence passed to beforeTextChanged. afterTextChanged shows or hides the
            // clear icon based on its length.
            internal lateinit var temp: CharSequence


            override fun afterTextChanged(p0: Editable) {
                if (temp.length > 0) {
                    findViewById<ImageView>(R.id.ivClearPhone).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView>(R.id.ivClearPhone).setVisibility(View.INVISIBLE)
                }
            }
        })

        // The clear icon shows only while the field has focus and is not empty. Losing focus
        // always hides it. The same pattern repeats for the detail, name and address fields.
        findViewById<EditText>(R.id.editPhone).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (findViewById<EditText>(R.id.editPhone).text.toString().length > 0) {
                        findViewById<ImageView>(R.id.ivClearPhone).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<ImageView>(R.id.ivClearPhone).setVisibility(View.INVISIBLE)
                    }
                } else {
                    findViewById<ImageView>(R.id.ivClearPhone).setVisibility(View.INVISIBLE)
                }
            }
        })


        findViewById<EditText>(R.id.editAddressDetile).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                temp = p0
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            internal lateinit var temp: CharSequence

            override fun afterTextChanged(p0: Editable) {
                if (temp.length > 0) {
                    findViewById<ImageView>(R.id.ivClearAddressDetile).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView>(R.id.ivClearAddressDetile).setVisibility(View.INVISIBLE)
                }
            }
        })



        findViewById<EditText>(R.id.editAddressDetile).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (findViewById<EditText>(R.id.editAddressDetile).text.toString().length > 0) {
                        findViewById<ImageView>(R.id.ivClearAddressDetile).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<ImageView>(R.id.ivClearAddressDetile).setVisibility(View.INVISIBLE)
                    }
                } else {
                    findViewById<ImageView>(R.id.ivClearAddressDetile).setVisibility(View.INVISIBLE)
                }

            }
        })


        findViewById<EditText>(R.id.editName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                temp = p0
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            internal lateinit var temp: CharSequence

            override fun afterTextChanged(p0: Editable) {
                if (temp.length > 0) {
                    findViewById<ImageView>(R.id.ivClearName).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView>(R.id.ivClearName).setVisibility(View.INVISIBLE)
                }
            }
        })



        findViewById<EditText>(R.id.editName).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (findViewById<EditText>(R.id.editName).text.toString().length > 0) {
                        findViewById<ImageView>(R.id.ivClearName).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<ImageView>(R.id.ivClearName).setVisibility(View.INVISIBLE)
                    }
                } else {
                    findViewById<ImageView>(R.id.ivClearName).setVisibility(View.INVISIBLE)
                }

            }
        })


        // Besides the clear icon, focus also controls the suggestion list: it is shown on focus
        // and removed from the layout (GONE) when focus leaves.
        findViewById<EditText>(R.id.editAddress).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (findViewById<EditText>(R.id.editAddress).text.toString().length > 0) {
                        findViewById<ImageView>(R.id.ivClearAddress).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<ImageView>(R.id.ivClearAddress).setVisibility(View.INVISIBLE)
                    }
                    findViewById<RecyclerView>(R.id.rvList).setVisibility(View.VISIBLE)
                } else {
                    findViewById<RecyclerView>(R.id.rvList).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.ivClearAddress).setVisibility(View.INVISIBLE)
                }

            }
        })

        // Every non-empty change starts a new async query with the current text, limited to
        // AppApplication.cityCode (cityLimit true). Results arrive in onGetInputtips on this
        // activity. Emptying the field hides the list and the icon but sends no query.
        findViewById<EditText>(R.id.editAddress).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                temp = p0
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            internal lateinit var temp: CharSequence

            override fun afterTextChanged(p0: Editable) {
                if (temp.length > 0) {
                    findViewById<ImageView>(R.id.ivClearAddress).setVisibility(View.VISIBLE)
                    val inputquery = InputtipsQuery(temp.toString(), AppApplication.cityCode)
                    inputquery.cityLimit = true
                    val inputTips = Inputtips(applicationContext, inputquery)
                    inputTips.setInputtipsListener(this@EditWayBillLineActivity)
                    inputTips.requestInputtipsAsyn()
                } else {
                    findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivClearAddress).setVisibility(View.INVISIBLE)
                }
            }
        })


        // mainline is dereferenced with !! throughout, so the activity expects a non-null
        // "mainline" extra.
        findViewById<EditText>(R.id.editAddress).setText(mainline!!.address)
        findViewById<EditText>(R.id.editAddressDetile).setText(mainline!!.addressDetail)
        findViewById<EditText>(R.id.editName).setText(mainline!!.userName)
        // A non-empty phone is shown through phoneToType344. An empty or null phone is passed to
        // setText unchanged.
        if (!TextUtils.isEmpty(mainline!!.phone))
            findViewById<EditText>(R.id.editPhone).setText(MyUtils.phoneToType344(mainline!!.phone))
        else findViewById<EditText>(R.id.editPhone).setText(mainline!!.phone)
        longitude = mainline!!.longitude
        latitude = mainline!!.latitude


        // The layout manager is attached after the prefill. This still comes before any tip
        // result, because the query started by the prefill answers asynchronously.
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).setLayoutManager(manager)
    }


    /**
     * Handles only request 100, started from tvRight. The result code is not checked; any non-null
     * data is read. The address and both coordinates are taken as strings, and the list is hidden
     * as it is after a tip click.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            when (requestCode) {
                100 -> {
                    address = data.getStringExtra("address")
                    longitude = data.getStringExtra("longitude")
                    latitude = data.getStringExtra("latitude")
                    findViewById<EditText>(R.id.editAddress).setText(address)
                    findViewById<EditText>(R.id.editAddress).clearFocus()
                    findViewById<RecyclerView>(R.id.rvList).setVisibility(View.GONE)
                }
            }
        }
    }


    /**
     * Dispatches by view id. The four clear icons empty their field and hide themselves; emptying
     * the address field also hides the suggestion list through its watcher.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.ivClearAddressDetile -> {
                findViewById<EditText>(R.id.editAddressDetile).setText("")
                findViewById<ImageView>(R.id.ivClearAddressDetile).setVisibility(View.INVISIBLE)
            }
            R.id.ivClearName -> {
                findViewById<EditText>(R.id.editName).setText("")
                findViewById<ImageView>(R.id.ivClearName).setVisibility(View.INVISIBLE)
            }
            R.id.ivClearAddress -> {
                findViewById<EditText>(R.id.editAddress).setText("")
                findViewById<ImageView>(R.id.ivClearAddress).setVisibility(View.INVISIBLE)
            }
            R.id.ivClearPhone -> {
                findViewById<EditText>(R.id.editPhone).setText("")
                findViewById<ImageView>(R.id.ivClearPhone).setVisibility(View.INVISIBLE)
            }

            // Opens the map picker with the current type; its answer returns to onActivityResult
            // under request code 100.
            R.id.tvRight -> {
                val intent = Intent(this, MapSelectPosintActivity::class.java)
                intent.putExtra("type", type)
                startActivityForResult(intent, 100)
            }

            // Reads the visible text at the moment of saving rather than earlier field values.
            // Address, detail and name therefore reflect manual edits, while the coordinates come
            // only from the last tip, map pick or prefill.
            R.id.btnOk -> {
                address = findViewById<EditText>(R.id.editAddress).text.toString()
                addressDetail = findViewById<EditText>(R.id.editAddressDetile).text.toString()
                userPhone = findViewById<EditText>(R.id.editPhone).text.toString()
                userName = findViewById<EditText>(R.id.editName).text.toString()

                // An empty address stops the save for every type, with a toast chosen by type.
                if (TextUtils.isEmpty(address)) {
                    if (type == 0) {
                        showToast("请输入始发地")
                    } else showToast("请输入目的地")
                    return
                }


                // Only type 0 requires a phone and checks it with MyUtils.isMobileNO. Spaces are
                // stripped first, so "138 1234 5678" is checked as "13812345678". For other types
                // any phone text, even partial, is accepted.
                if (type == 0) {
                    if (TextUtils.isEmpty(userPhone)) {
                        showToast("请输入联系人电话")
                        return
                    }

                    if (!MyUtils.isMobileNO(userPhone.replace(" ", ""))) {
                        showToast("请输入正确的手机号")
                        return
                    }
                }


                // The same mainline instance received in onCreate is updated in place. The phone
                // is stored without the display spaces.
                mainline!!.phone = userPhone.replace(" ", "")
                mainline!!.userName = userName
                mainline!!.address = address
                mainline!!.addressDetail = addressDetail
                mainline!!.longitude = longitude
                mainline!!.latitude = latitude
                // isLocation is set to 0 on every save.
                mainline!!.isLocation = 0

                // The caller gets type and the updated mainline back under result code 200.
                // Leaving through ivLeft finishes without setting a result.
                val intent = Intent()
                intent.putExtra("type", type)
                intent.putExtra("mainline", mainline)
                setResult(200, intent)
                finish()
            }

            R.id.ivLeft -> finish()

        }
    }

}
