/*
 * Bundles an output flag, optional styled text, type, style, length and id as one value.
 */
package com.norrolio.testamcatlib.model

import android.text.Spanned

data class QuestionArrayInfo(
    val isOutput:Boolean,val outputText:Spanned?,val style:String?,val type:String?,val length:Int,val id:String?)
