/*
 * Injectable holder for the application Context, which Hilt supplies instead of an Activity
 * context.
 */
package norsaria.driver.mobileapp.resources

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

class ResourceContextService @Inject constructor(@ApplicationContext val context: Context)
