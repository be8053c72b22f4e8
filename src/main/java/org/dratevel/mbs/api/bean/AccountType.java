/*
 * Gson reads and writes the strings "1" to "4" as these constants.
 */
package org.dratevel.mbs.api.bean;

import com.google.gson.annotations.SerializedName;

public enum AccountType {
    @SerializedName( "1" )
    CURRENT, @SerializedName( "2" )
    CARD, @SerializedName( "3" )
    DEPOSIT, @SerializedName( "4" )
    CREDIT
}
