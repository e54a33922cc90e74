package com.obmemex.clubsim.kyc;

import com.obmemex.clubsim.common.Constants;

/** The camera menu's names for the KYC hand-over keys. */
public class KycStatusC {
    public static final String PARAM_KYC_STATUS = Constants.KEY_KYC_INFO;
    public static final String MISS_ID = Constants.KEY_IS_HKID_KYC_REQ;
    public static final String MISS_ADDRESS = Constants.KEY_IS_ADDR_KYC_REQ;
}
