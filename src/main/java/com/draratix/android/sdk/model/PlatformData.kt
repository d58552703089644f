package com.draratix.android.sdk.model

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.draratix.android.sdk.utility.FetchGAIDTask
import com.draratix.android.sdk.utility.DraraTixConnection
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Utils
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * class that gathers information unique to the client that is required when sending up events.
 * This includes things like device model, OS version, etc that help identify the device
 * requests come from.
 *
 * @property distributorID the distributor ID
 * @property userID the user ID used for device identification
 */
@SuppressLint("HardwareIds")
class PlatformData(val context: Context, val distributorID: String, val userID: String) : ParameterCollectorIf {

    /**
     * Every read builds a new JSONObject from current state, so changes to the GAID, opt-out flag
     * or JS version show up in the next request without rebuilding this object.
     */
    override fun getParameters(): JSONObject {
            val json = JSONObject()

            json.put(PARAM_DISTRIBUTORID, distributorID)
            json.put(PARAM_UID, userID)

            json.put(PARAM_MSDKV, BUILD_NUMBER)
            json.put(PARAM_SDK_VERSION, "5.0")
            json.put(PARAM_DEVICE_OS_VERSION, Build.VERSION.RELEASE)
            json.put(PARAM_DEVICE_TYPE, PLATFORM)
            json.put(PARAM_DEVICE_MODEL, Build.MODEL)
            json.put(PARAM_DEVICE_FINGERPRINT, Build.FINGERPRINT)
            json.put(PARAM_DEVICE_MANUFACTURER, Build.MANUFACTURER)
            json.put(PARAM_DEVICE_BRAND, Build.BRAND)
            json.put(PARAM_DEVICE, Build.DEVICE)
            json.put(PARAM_DEVICE_PRODUCT,Build.PRODUCT)
            json.put(PARAM_CONNECTION_TYPE, DraraTixConnection.getInstance().getConnectionTypeForRequest(context))
            json.put(PARAM_BUNDLE_ID, context.packageName)
            // NetworkSecurityPolicy needs API 23. Older releases report cleartext as permitted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val currentConfig = NetworkSecurityPolicy.getInstance()
                json.put(PARAM_CLEARTEXT_PERMITTED, currentConfig.isCleartextTrafficPermitted)
            } else {
                json.put(PARAM_CLEARTEXT_PERMITTED, true)
            }
            try {
                val packageInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
                // A missing package drops target_sdk_version rather than failing the whole
                // parameter set.
                if (packageInfo != null) {
                    json.put(PARAM_TARGET_SDK_VERSION, packageInfo.targetSdkVersion)
                }
            } catch (e : PackageManager.NameNotFoundException) {
                // the target SDK version is left out if the package can't be found
            }
            try {
                // If the manifest permissions can't be read, the key is only logged and left out.
                val permissionList = Utils.getPermissionsListedInAndroidManifest(context)
                json.put(PARAM_PERMISSIONS, JSONArray(permissionList))
            } catch (e: PackageManager.NameNotFoundException) {
                DraraTixLog.d("Unable to get list of permissions from Android Manifest")
            }

            // With a GAID, it doubles as persistent_id and android_id is not sent. Without one,
            // android_id is sent instead.
            googleAdId?.let { json.put(PARAM_GAID, googleAdId)
                json.put(PARAM_AD_ID_OPTED_OUT, adIdOptedOut)
                json.put(PARAM_PERSISTENT_ID, googleAdId)
            } ?: run { json.put(PARAM_ANDROID_ID, androidId)
                // org.json removes a key when its value is null, so persistent_id is absent rather
                // than sent as null.
                json.put(PARAM_PERSISTENT_ID, null)
            }

            // Only sent when a mobile javascript version is set
            mobileJSVersion?.let {
                json.put(PARAM_MOBILE_JS_VERSION, mobileJSVersion)
            }

            //Carrier Data
            val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // carrier_data is only added while the SIM is ready. Otherwise the key is absent.
            if (telManager.simState == TelephonyManager.SIM_STATE_READY) {
                val networkOperatorName = telManager.networkOperatorName
                var mobileCountryCode: String? = null
                var mobileNetworkCode: String? = null
                val networkOperator = telManager.networkOperator
                // networkOperator is MCC followed by MNC, and the MCC is always 3 digits. For
                // example, "310260" gives MCC "310" and MNC "260". When it is empty, both stay
                // null and are left out of carrier_data.
                if(!TextUtils.isEmpty(networkOperator)) {
                    mobileCountryCode = networkOperator.substring(0, 3)
                    mobileNetworkCode = networkOperator.substring(3)
                }

                // Values follow the TelephonyManager NETWORK_TYPE_* constants 1–15. Anything else,
                // including 0 and newer radio types, maps to "UNKNOWN".
                val mobileNetworkTypeString = when(telManager.networkType) {
                    1 -> "GPRS"
                    2 -> "EDGE"
                    3 -> "UMTS"
                    4 -> "CDMA"
                    5 -> "CDMA - EvDo rev. 0"
                    6 -> "CDMA - EvDo rev. A"
                    7 -> "CDMA - 1xRTT"
                    8 -> "HSDPA"
                    9 -> "HSUPA"
                    10 -> "HSPA"
                    11 -> "iDEN"
                    12 -> "CDMA - EvDo rev. B"
                    13 -> "LTE"
                    14 -> "CDMA - eHRPD"
                    15 -> "HSPA+"
                    else -> "UNKNOWN"
                }

                val carrierData = JSONObject()


                carrierData.put(PARAM_CARRIER_DATA_NAME, networkOperatorName)
                carrierData.put(PARAM_CARRIER_DATA_MCC, mobileCountryCode)
                carrierData.put(PARAM_CARRIER_DATA_MNC, mobileNetworkCode)
                carrierData.put(PARAM_CARRIER_DATA_TYPE, mobileNetworkTypeString)

                json.put(PARAM_CARRIER_DATA, carrierData)

            }

            return json
        }
    companion object {
        /**
         * Key for distributor id
         */
        const val PARAM_DISTRIBUTORID: String = "distributor_id"

        /**
         * Key for unique id
         */
        const val PARAM_UID: String = "uid"

        /**
         * Platform name sent as the device type
         */
        const val PLATFORM: String = "android"

        /**
         * The MSDK build version
         */
        const val BUILD_NUMBER: Int = 182

        /**
         * Key for the MSDK build version
         */
        const val PARAM_MSDKV: String = "msdkv"

        /**
         * Key for the MSDK version
         */
        const val PARAM_SDK_VERSION: String = "sdk_version"

        /**
         * Version of the OS device
         */
        const val PARAM_DEVICE_OS_VERSION: String = "device_os_version"

        /**
         * Model of the device
         */
        const val PARAM_DEVICE_MODEL: String = "device_model"

        /**
         * Type of the device
         */
        const val PARAM_DEVICE_TYPE: String = "device_type"

        /**
         * Android ID of the device, sent when no advertising id is available
         */
        const val PARAM_ANDROID_ID: String = "android_id"

        /**
         * The build fingerprint of the device
         */
        const val PARAM_DEVICE_FINGERPRINT: String = "device_fingerprint"

        /**
         * The manufacturer of the device
         */
        const val PARAM_DEVICE_MANUFACTURER: String = "device_manufacturer"

        /**
         * The brand of the device
         */
        const val PARAM_DEVICE_BRAND: String = "device_brand"

        /**
         * The product name of the device
         */
        const val PARAM_DEVICE_PRODUCT: String = "device_product"


        /**
         * The device name
         */
        const val PARAM_DEVICE:String = "device"

        /**
         * The kind of connection currently being used
         */
        const val PARAM_CONNECTION_TYPE: String = "connection_type"

        /**
         * The package name of the app using the mobile SDK
         */
        const val PARAM_BUNDLE_ID = "bundle_id"

        /**
         * Ad tracking id.
         */
        const val PARAM_GAID = "gaid"

        /**
         * Whether the user opted out of ad tracking
         */
        const val PARAM_AD_ID_OPTED_OUT = "ad_id_opted_out"

        /**
         * Bool indicating if the client app has cleartext traffic permitted
         */
        const val PARAM_CLEARTEXT_PERMITTED = "cleartext_traffic_permitted"

        /**
         * The targetSdkVersion if we can fetch this from the package
         */
        const val PARAM_TARGET_SDK_VERSION = "target_sdk_version"

        /**
         * Parameter names for carrier data
         */
        const val PARAM_CARRIER_DATA = "carrier_data"
        const val PARAM_CARRIER_DATA_NAME = "carrier_name"
        const val PARAM_CARRIER_DATA_MCC = "mobile_country_code"
        const val PARAM_CARRIER_DATA_MNC = "mobile_network_code"
        const val PARAM_CARRIER_DATA_TYPE = "cellular_radio_type"


        /**
         * The list of permissions from the client's android manifest.
         */
        const val PARAM_PERMISSIONS = "permissions"

        /**
         * Persistent id of the device
         */
        const val PARAM_PERSISTENT_ID = "persistent_id"

        /**
         * The mobile javascript version
         */
        const val PARAM_MOBILE_JS_VERSION = "mobile_js_version"
    }

    /**
     * Falls back to an empty string when the platform returns no Android ID.
     */
    private var androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Written by the GAID callback and read when parameters is built, which may happen on another
     * thread.
     */
    @Volatile
    private var googleAdId: String? = null
    @Volatile
    private var adIdOptedOut: Boolean = false

    internal var mobileJSVersion: Int? = null

    private val gaidExecutor = Executors.newSingleThreadExecutor()

    /**
     * Must be called on the main thread. The fields are set before onComplete runs, so parameters
     * built inside onComplete already include the GAID.
     */
    internal fun initGaid(context: Context, onComplete: () -> Unit) {
        Utils.assertRunningOnMainThread()

        val fetchGAIDTask = FetchGAIDTask(context, object: FetchGAIDTask.FetchGAIDListener {
            override fun onResult(gaid: String?, optedOutGaid: Boolean) {
                Utils.assertRunningOnMainThread()
                if (gaid != null) {
                    googleAdId = gaid
                    adIdOptedOut = optedOutGaid
                } else {
                    // With no GAID, the next build of parameters falls back to android_id.
                    googleAdId = null
                }
                DraraTixLog.d("gaid fetched - \ngoogleAdId: $gaid \noptedOutGaid: $adIdOptedOut")
                onComplete()
            }
        })
        // Every call runs the fetch on this object's one single-thread executor.
        fetchGAIDTask.executeOnExecutor(gaidExecutor)
    }
}
