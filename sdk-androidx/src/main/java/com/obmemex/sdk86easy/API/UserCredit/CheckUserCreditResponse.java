/*
 * The credit server's answer: code "0" when checked, allow "Y"/"N", the credit left and the price of
 * a credit period; filled by name from its JSON.
 */
package com.obmemex.sdk86easy.API.UserCredit;

public class CheckUserCreditResponse {
    public String code, description, allow;
    public double credit, price;
}
