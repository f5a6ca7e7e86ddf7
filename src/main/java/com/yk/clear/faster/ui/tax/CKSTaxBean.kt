package com.yk.clear.faster.ui.tax

/**
 * Inputs of the salary calculation, in the order CKSTaxFragment passes them: the city as shown,
 * the pre-tax salary, the sum of the special deductions, then the twelve contribution rates in
 * percent (personal and unit: pension, treatment, unemployment, injury, fertility, provident fund).
 */
class CKSTaxBean(
    var city: String?,
    var preTaxIncome: String?,
    var specialItem: Int?,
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
) : java.io.Serializable
