package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf

/** The current page's class and extras, so that another screen can return to it. */
fun Activity.navigationBundle() = bundleOf("class" to javaClass.name, "extras" to intent.extras)

fun Bundle.navigationIntent(context: Context): Intent = Intent().setClassName(context, getString("class")!!)
    .putExtras(getBundle("extras") ?: Bundle()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
