package com.obmemex.clubsim.common;

/** Keys of the KYC hand-over from a pack screen to the camera menu. */
public class Constants {
    public static final String KEY_KYC_INFO = "kyc_info";
    public static final String KEY_IS_HKID_KYC_REQ = "is_hkid_kyc_req";
    public static final String KEY_IS_ADDR_KYC_REQ = "is_addr_kyc_req";
    public static final String KEY_IS_ACTIVATE_LIAN = "is_activate_lian";
    public static final String KEY_TNC_URL = "tnc_url";
}
