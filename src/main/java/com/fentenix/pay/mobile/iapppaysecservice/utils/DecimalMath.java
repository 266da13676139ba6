/*
 * Multiplies decimal strings exactly with BigDecimal.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import java.math.BigDecimal;

final public class DecimalMath {

    /**
     *连乘
     */
    public static BigDecimal multiplyAll(String ... relates)throws Exception {
        if(relates == null || relates.length == 0){
            throw new IllegalArgumentException("The vars length must be >0");
        }

        int length = relates.length;
        if(length == 1){
            return new BigDecimal(relates[0]);
        }

        // Scales add up, so "1.5", "2", "0.10" gives 0.300. A string that isn't a number throws
        // NumberFormatException.
        BigDecimal result = new BigDecimal(relates[0]);
        for (int i = 1; i < length; i ++) {
            result = result.multiply(new BigDecimal(relates[i]));
        }

        return result;
    }
}
