package com.yk.clear.faster.ui.tax

import java.io.Serializable

/** A city as the picker hands it back: its id, its title and its twelve rates in percent. */
class CKSCityBean(
    var id: Int,
    var title: String?,
    var personalPension: String?,
    var unitPension: String?,
    var personalTreatment: String?,
    var unitTreatment: String?,
    var personalUnemployment: String?,
    var unitUnemployment: String?,
    var personalInjury: String?,
    var unitInjury: String?,
    var personalFertility: String?,
    var unitFertility: String?,
    var personalProvidentFund: String?,
    var unitProvidentFund: String?
) : Serializable
