package com.yk.clear.faster.ui.tax

/**
 * The cities of the picker. Rates are in percent, in CKSCityBean's order (personal, unit: pension,
 * treatment, unemployment, injury, fertility, provident fund); bases are monthly yuan, about the
 * figures published for 2023. Ids under 8 are the hot cities: their title carries the two-character
 * prefix "热门" that the tax screen drops.
 */
object CKSCityData {

    private class City(
        val id: Int,
        val name: String,
        rates: String,
        val socialBase: ClosedFloatingPointRange<Double>,
        val fundBase: ClosedFloatingPointRange<Double>
    ) {
        val rates = rates.split(" ")
        val title = if (id < 8) "热门$name" else name
    }

    private val cities = listOf(
        City(1, "北京", "8 16 2 9 0.5 0.5 0 0.4 0 0.8 12 12", 6326.0..33891.0, 2420.0..33891.0),
        City(2, "上海", "8 16 2 9 0.5 0.5 0 0.26 0 1 7 7", 7310.0..36549.0, 2690.0..36549.0),
        City(3, "广州", "8 16 2 5.5 0.2 0.32 0 0.2 0 0.85 12 12", 4588.0..26421.0, 2300.0..38082.0),
        City(4, "深圳", "8 16 2 5 0.3 0.7 0 0.14 0 0.45 5 5", 2360.0..26421.0, 2360.0..41190.0),
        City(5, "杭州", "8 16 2 9.5 0.5 0.5 0 0.2 0 0 12 12", 4462.0..24060.0, 2280.0..39530.0),
        City(6, "成都", "8 16 2 6.5 0.4 0.6 0 0.2 0 0.8 12 12", 4071.0..20355.0, 2100.0..27234.0),
        City(7, "南京", "8 16 2 9 0.5 0.5 0 0.4 0 0.8 8 8", 4250.0..24042.0, 2280.0..37000.0),
        City(8, "天津", "8 16 2 10 0.5 0.5 0 0.2 0 0.5 11 11", 4376.0..21879.0, 2180.0..29841.0),
        City(9, "重庆", "8 16 2 8.5 0.5 0.5 0 0.5 0 0.5 12 12", 4040.0..20202.0, 2100.0..27000.0),
        City(10, "武汉", "8 16 2 8 0.3 0.7 0 0.48 0 0.7 8 8", 4077.0..20385.0, 2010.0..30000.0),
        City(11, "西安", "8 16 2 7 0.3 0.7 0 0.4 0 0.5 12 12", 4076.0..20382.0, 2160.0..28000.0)
    )

    fun getCityItems(): List<CKSCityItem> = cities.map { CKSCityItem(it.id, it.name) }

    fun getCityList(): List<CKSCityBean> = cities.map {
        val r = it.rates
        CKSCityBean(it.id, it.title, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11])
    }

    /** Lower..upper social-insurance base of a city by its shown name, null when unknown. */
    fun getSocialBase(city: String?): ClosedFloatingPointRange<Double>? = cities.firstOrNull { it.name == city }?.socialBase

    /** Lower..upper provident-fund base of a city by its shown name, null when unknown. */
    fun getFundBase(city: String?): ClosedFloatingPointRange<Double>? = cities.firstOrNull { it.name == city }?.fundBase
}
