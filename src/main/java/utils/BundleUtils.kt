/*
 * Stores enum values in a Bundle or Intent as their ordinal, writing -1 for null, and reads them
 * back through enumValues; a missing key or negative value yields the given default.
 */
package utils

import android.content.Intent
import android.os.Bundle

inline fun <reified T:Enum<T>> Bundle.getEnum(key:String,default:T):T{
    val o=getInt(key,-1)
    return if(o < 0) default else
        enumValues<T>()[o]
}

fun <T:Enum<T>> Bundle.putEnum(key:String,value:T?){
    val temp:Int= value?.ordinal ?: -1
    putInt(key,temp)
}

inline fun<reified T:Enum<T>> Intent.getEnum(key:String,default:T):T{
    val o=getIntExtra(key,-1)
    return if(o<0 ) default else enumValues<T>()[o]
}


fun<T:Enum<T>> Intent.putEnum(key:String,value:T?):Intent{
    return putExtra(key, value?.ordinal ?:-1)
}
