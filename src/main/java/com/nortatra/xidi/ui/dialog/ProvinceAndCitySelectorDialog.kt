/*
 * Shows a dialog with three wheels for province, city and district, and reports the chosen place
 * to customCallback. The option tree is read once, lazily, from the city.json asset into CityBean
 * objects. An extra 全国 branch is placed in front when the isNationwide argument is 1. initData
 * fills the wheels and installs listeners: moving a higher wheel rebuilds the wheels below it and
 * resets their positions, while the position fields and label strings hold the current choice. The
 * confirm button looks up the district under the three positions and turns it into an integer id
 * and a hyphenated name.
 */
package com.nortatra.xidi.ui.dialog

import android.content.res.AssetManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseDialogFragment
import com.nortatra.xidi.entity.CityBean
import com.noober.background.view.BLTextView
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class ProvinceAndCitySelectorDialog : BaseDialogFragment() {


    /**
     * Read lazily from the fragment arguments, so the dialog must be built with newInstance;
     * requireArguments throws when no arguments were set, and a missing key gives 0.
     */
    private val isNationwide by lazy { requireArguments().getInt("isNationwide", 0) }

    companion object {
        /**
         * isNationwide 1为支持全国
         */
        fun newInstance(isNationwide: Int) = ProvinceAndCitySelectorDialog().apply {
            // The key must match the one isNationwide reads; any value other than 1 leaves out the
            // 全国 entry.
            arguments = Bundle().apply {
                putInt("isNationwide", isNationwide)
            }
        }
    }

    override fun layoutId() = R.layout.dialog_province_city_selector

    /**
     * These labels are joined into the name on confirm. They change only in the wheel listeners
     * and the update helpers, so until a wheel moves all three read 全国.
     */
    private var province = "全国"
    private var city = "全国"
    private var district = "全国"

    /**
     * Indexes into mapBeanList, the chosen province's childList and the chosen city's childList,
     * kept in step with the wheels by the listeners.
     */
    private var shengPosition = 0
    private var shiPosition = 0
    private var quPosition = 0


    /**
     * Built on first use by initData or the confirm click, then reused while the dialog lives.
     */
    private val mapBeanList by lazy { initMaps() }

    override fun initView() {

        requireView().findViewById<WheelView>(R.id.province_wheel).apply {
            setCyclic(false)
            setTextColorCenter(Color.WHITE)
            setTextColorOut(Color.parseColor("#FFB3B3B3"))
            setDividerType(WheelView.DividerType.FILL)
            setDividerColor(Color.parseColor("#FF383A4A"))
            setLineSpacingMultiplier(2f)
        }

        requireView().findViewById<WheelView>(R.id.city_wheel).apply {
            setCyclic(false)
            setTextColorCenter(Color.WHITE)
            setTextColorOut(Color.parseColor("#FFB3B3B3"))
            setDividerType(WheelView.DividerType.FILL)
            setDividerColor(Color.parseColor("#FF383A4A"))
            setLineSpacingMultiplier(2f)
        }

        requireView().findViewById<WheelView>(R.id.distinguish_wheel).apply {
            setCyclic(false)
            setTextColorCenter(Color.WHITE)
            setTextColorOut(Color.parseColor("#FFB3B3B3"))
            setDividerType(WheelView.DividerType.FILL)
            setDividerColor(Color.parseColor("#FF383A4A"))
            setLineSpacingMultiplier(2f)
        }

        requireView().findViewById<BLTextView>(R.id.tvSure).setOnClickListener {
            // Walks the tree by the three positions; getOrNull turns an out-of-range index or a
            // missing childList into null instead of throwing.
            val districtValue =
                mapBeanList.getOrNull(shengPosition)?.childList?.getOrNull(shiPosition)?.childList?.getOrNull(
                    quPosition
                )?.value
            val selectedValue =
                mapBeanList.getOrNull(shengPosition)?.childList?.getOrNull(shiPosition)?.childList?.getOrNull(
                    quPosition
                )?.value
            // A value of "110101" gives 110101; the 全国 entry's "0", a non-numeric value or a
            // missing district all give 0.
            val locationId = districtValue?.toIntOrNull() ?: 0
            // When no district is found, the name falls back to 全国-全国-全国, which pairs with id 0.
            val cityName = if (districtValue != null && selectedValue != null) {
                "$province-$city-$district"
            } else if (districtValue != null) {
                "$province-$city"
            } else {
                "全国-全国-全国"
            }

            // With no callback set, the dialog just closes.
            customCallback?.callback(locationId, cityName)
            dismiss()
        }

        requireView().findViewById<BLTextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    private fun initMaps(): ArrayList<CityBean> {
        val arrayCityBean = arrayListOf<CityBean>()
        // The 全国 branch is nested three levels deep so that each wheel gets one 全国 row and the
        // confirm lookup at positions 0, 0, 0 finds the value "0".
        if (isNationwide == 1) {
            val nationwideDistrict = CityBean("0", "全国")
            val nationwideCity = CityBean("0", "全国", mutableListOf(nationwideDistrict))
            val nationwideProvince = CityBean("0", "全国", mutableListOf(nationwideCity))
            arrayCityBean.add(nationwideProvince)
        }
        // Only IOException is caught: if the asset cannot be read, the list keeps just the 全国
        // branch, or stays empty when that branch was not added.
        try {
            //Assets资源目录
            val assetMgr: AssetManager = resources.assets
            //获取assets资源管理器
            val inputStream = assetMgr.open("city.json")
            //通过管理器打开文件并读取
            val stringBuilder = StringBuilder()
            val inputStreamReader = InputStreamReader(
                inputStream
            )
            val bufferedReader = BufferedReader(
                inputStreamReader
            )
            var str: String?
            while (bufferedReader.readLine().also { str = it } != null) {
                stringBuilder.append(str)
            }
            bufferedReader.close()
            inputStreamReader.close()
            inputStream.close()
            val jsonStr = stringBuilder.toString()
            val gson = Gson()
            // The TypeToken keeps the generic element type, so Gson builds CityBean items rather
            // than untyped maps.
            val type = object : TypeToken<ArrayList<CityBean>>() {}.type
            val cityBean: ArrayList<CityBean> = gson.fromJson(jsonStr, type)
            // Parsed entries follow the optional 全国 branch, so with isNationwide 1 each asset
            // province sits one index later.
            arrayCityBean.addAll(cityBean)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return arrayCityBean
    }


    override fun initData() {
        val provinceList = mapBeanList.map { it.label }
        requireView().findViewById<WheelView>(R.id.province_wheel).adapter =
            ArrayWheelAdapter<String>(provinceList)

        // The lower wheels start with the first province and its first city, matching the zero
        // start positions; an empty tree gives empty wheels.
        val firstProvince = mapBeanList.getOrNull(0)
        val cityList = firstProvince?.childList?.map { it.label } ?: listOf()

        requireView().findViewById<WheelView>(R.id.city_wheel).adapter =
            ArrayWheelAdapter<String>(cityList)

        val firstCity = firstProvince?.childList?.getOrNull(0)
        val districtList = firstCity?.childList?.map { it.label } ?: listOf()

        requireView().findViewById<WheelView>(R.id.distinguish_wheel).adapter =
            ArrayWheelAdapter<String>(districtList)

        // The index is stored before the rebuild because updateCityAndDistrict reads
        // shengPosition.
        requireView().findViewById<WheelView>(R.id.province_wheel).setOnItemSelectedListener { index ->
            shengPosition = index
            updateCityAndDistrict()
        }

        // Only the district wheel depends on the city, so only it is rebuilt.
        requireView().findViewById<WheelView>(R.id.city_wheel).setOnItemSelectedListener { index ->
            shiPosition = index
            val cityWheel = requireView().findViewById<WheelView>(R.id.city_wheel)
            Log.e("tag", cityWheel.adapter.getItem(shiPosition).toString())
            updateDistrict()
            // This runs after updateDistrict, so city ends up as the label picked on the city
            // wheel, replacing what updateDistrict assigned.
            city = requireView().findViewById<WheelView>(R.id.city_wheel).adapter.getItem(shiPosition).toString()

        }

        requireView().findViewById<WheelView>(R.id.distinguish_wheel).setOnItemSelectedListener { index ->
            quPosition = index
            // Only the label and position change here, since no wheel depends on the district.
            district = requireView().findViewById<WheelView>(R.id.distinguish_wheel).adapter.getItem(quPosition).toString()
            val districtWheel = requireView().findViewById<WheelView>(R.id.distinguish_wheel)
            Log.e("tag", districtWheel.adapter.getItem(quPosition).toString())

        }
    }

    /**
     * For example, picking province index 2 shows the cities of mapBeanList[2] and the districts
     * of its first city, and sets the labels to those first entries. Any missing list gives an
     * empty wheel and an empty label.
     */
    private fun updateCityAndDistrict() {
        // The new wheels start at their first rows, and so do the positions.
        shiPosition = 0
        quPosition = 0
        val selectedProvince = mapBeanList.getOrNull(shengPosition)
        val cityList = selectedProvince?.childList?.map { it.label } ?: listOf()
        requireView().findViewById<WheelView>(R.id.city_wheel).adapter =
            ArrayWheelAdapter<String>(cityList)

        val selectedCity = selectedProvince?.childList?.getOrNull(0)
        val districtList = selectedCity?.childList?.map { it.label } ?: listOf()
        requireView().findViewById<WheelView>(R.id.distinguish_wheel).adapter =
            ArrayWheelAdapter<String>(districtList)

        province = mapBeanList.getOrNull(shengPosition)?.label ?: ""
        city = cityList.getOrNull(0) ?: ""
        district = districtList.getOrNull(0) ?: ""
    }

    /**
     * Reads the stored shengPosition and shiPosition, so the city listener must store shiPosition
     * before calling it.
     */
    private fun updateDistrict() {
        quPosition = 0
        val selectedProvince = mapBeanList.getOrNull(shengPosition)
        val selectedCity = selectedProvince?.childList?.getOrNull(shiPosition)
        val districtList = selectedCity?.childList?.map { it.label } ?: listOf()
        requireView().findViewById<WheelView>(R.id.distinguish_wheel).adapter =
            ArrayWheelAdapter<String>(districtList)

        city = selectedCity?.childList?.getOrNull(0)?.label ?: ""
        district = districtList.getOrNull(0) ?: ""
    }
}
