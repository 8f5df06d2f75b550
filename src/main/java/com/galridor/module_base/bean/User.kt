/*
 * Holds one user's whole server record as plain mutable fields with no logic; screens read and
 * edit it directly. EditUserInfoActivity, for one, fills the profile part, sends the bean back and
 * caches the server's reply under "currentUser".
 */
package com.galridor.module_base.bean

/**
 * The user as the server sends it (own profile, other users, list rows). Every field but memID is
 * nullable with a null default: fastjson leaves a missing key null, and the no-arg constructor lets
 * it and ARouter's JsonSerializationService build the bean. memID (the account number, numeric in
 * home feed rows where it picks the row type) defaults to "".
 * `*Status` codes: 0 none, 1 approved, 2 rejected, 5 under review; `gmt*` are epoch milliseconds.
 */
class User {
    // session
    var userId: String? = null
    var imToken: String? = null
    var token: String? = null
    var tokenHead: String? = null
    var phoneNumber: String? = null
    var memID: String = ""

    // routing after login
    var baseInfoStatus: Int? = null
    /**
     * 1 sends the user straight to the home screen after login or profile save; 0 may lead to
     * CommitAuthApplicationActivity, depending on the channel.
     */
    var depositStatus: Int? = null
    var uinfoFlag: Boolean? = null
    /**
     * 0 sends the user to IdentityAuthActivity when depositStatus is not 1.
     */
    var identityStatus: Int? = null
    var identityAuditReason: String? = null
    var identityName: String? = null
    var identityNo: String? = null
    var identityPositiveUrl: String? = null
    var gmtAuditIdentity: Long? = null
    var faceUrl: String? = null
    var faceStatus: Int? = null
    var avatarStatus: Int? = null

    // profile
    var nickname: String? = null
    var avatarUrl: String? = null
    /**
     * 1 for the boy choice and 2 for the girl choice, as the profile screen writes it; null when
     * not chosen.
     */
    var gender: Int? = null
    var age: Int? = null
    /**
     * Text in yyyy-MM-dd form, e.g. "1990-05-12"; the profile screen requires this shape before
     * saving.
     */
    var birthday: String? = null
    var height: Int? = null
    var city: String? = null
    var hometown: String? = null
    var education: String? = null
    var exDateOfMarri: String? = null
    var maritalStatus: String? = null
    var childrenSituation: String? = null
    var widget: String? = null
    var smokingStatus: String? = null
    var alcoholicStatus: String? = null
    var familyRank: String? = null
    var parentSituation: String? = null
    var preferenceForDat: String? = null
    var constellation: String? = null
    var occupation: String? = null
    /**
     * Paired with incomeGreater; the cho* fields below use the same Less/Greater pairs for each
     * criterion.
     */
    var incomeLess: Int? = null
    var incomeGreater: Int? = null
    var introduce: String? = null
    var introduceStatus: Int? = null
    var introduceAuditReason: String? = null
    var detailsProp: Int? = null
    var choiceProp: Int? = null

    // spouse criteria
    var choAgeLess: Int? = null
    var choAgeGreater: Int? = null
    var choHeightLess: Int? = null
    var choHeightGreater: Int? = null
    var choIncomeLess: Int? = null
    var choIncomeGreater: Int? = null
    var choEducationLess: String? = null
    var choEducationGreater: String? = null
    var choCity: String? = null
    var choMaritalStatus: String? = null
    var choChildrenSituation: String? = null
    var choBuyCarhouseStatus: String? = null

    // money and social
    var vipStatus: Int? = null
    var increaseStatus: Int? = null
    var goldCoin: Int? = null
    var wxFreeNum: Int? = null
    var heartStatus: Int? = null

    // media
    var albums: MutableList<String>? = null
    var video: VideoBean? = null

    // WeChat
    var wxStatus: Int? = null
    var wxUpLowerStatus: Int? = null
    var wxCertPhotos: MutableList<String>? = null
    var wxRate: Int? = null

    // verifications
    var occuStatus: Int? = null
    var occuPosition: String? = null
    var occuCompanyName: String? = null
    var occuCertPhotos: MutableList<String>? = null
    var occuAuditReason: String? = null
    var gmtAuditOccu: Long? = null
    var educationStatus: Int? = null
    var educationGraduateSchool: String? = null
    var educationCertPhotos: MutableList<String>? = null
    var educationAuditReason: String? = null
    var gmtAuditEducation: Long? = null
    var buyCarStatus: Int? = null
    var buyCarBrand: String? = null
    var buyCarCertType: String? = null
    var buyCarCertPhotos: MutableList<String>? = null
    var buyCarAuditReason: String? = null
    var gmtAuditBuyCar: Long? = null
    var buyHouseStatus: Int? = null
    var buyHouseCity: String? = null
    var buyHouseCertType: String? = null
    var buyHouseCertPhotos: MutableList<String>? = null
    var buyHouseAuditReason: String? = null
    var gmtAuditBuyHouse: Long? = null
}
