/*
 * Reports a Play Billing purchase to ChartMogul from a background thread. trackPurchase gets a
 * country code from getCountryCode and builds a Customer from it. It then builds an OkHttp client
 * that adds JSON and Basic authorization headers, creates ChartmogulApi through Retrofit with that
 * client, and posts a PurchaseRequest synchronously on that thread. getCountryCode tries the SIM,
 * then the network (through getCountryFromOperator on CDMA phones), then the device locale, and
 * falls back to US. Failures are logged or printed, not returned to the caller.
 */
package com.vellenor.secretvpn.chartmogul;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChartmogulTracker
{
    /**
     * Built once when the class loads: the token and key joined by a colon, Base64-encoded with
     * NO_WRAP so no line break ends up inside the header value.
     */
    private static final String authorizationHeader = "Basic " + Base64.encodeToString("CHARTMOGUL_ACCOUNT_TOKEN:CHARTMOGUL_SECRET_KEY".getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);

    /**
     * Returns at once, since all work, including the blocking network call, runs on a new thread.
     * Only the first SKU of the purchase is reported.
     */
    public static void trackPurchase(final Context context, final Purchase purchase)
    {
        new Thread(() -> {
            final Customer customer;
            // Only this SKU gets a trial start, the current local time in the default locale.
            // Other SKUs leave trial_started_at null, and Gson by default omits null fields from
            // the JSON.
            if (purchase.getSkus().get(0).equals("sv_sub_1_year_3d_trial"))
                customer = new Customer(getCountryCode(context), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            else
                customer = new Customer(getCountryCode(context));

            // A fresh client and Retrofit instance are built on every call; nothing is reused
            // between purchases.
            final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Every request through this client gets the JSON content type and the same
            // credentials under both Authorization and Authentication. header() replaces an
            // existing value rather than adding a second one.
            clientBuilder.addInterceptor(chain -> {
                Request original = chain.request();
                Request.Builder builder = original.newBuilder();
                builder.header("Content-Type", "application/json");
                builder.header("Authorization", authorizationHeader);
                builder.header("Authentication", authorizationHeader);
                // Keeps the original method and body so that only the headers change.
                builder.method(original.method(), original.body());
                return chain.proceed(builder.build());
            });

            OkHttpClient client = clientBuilder.build();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(client);
            // The trailing slash matters, because Retrofit resolves the relative path purchases
            // against it; without the slash the last path segment would be replaced.
            retrofitBuilder.baseUrl("https://googleplay.chartmogul.com/data_sources/ds_DATA_SOURCE_UUID/");
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());

            Retrofit retrofit = retrofitBuilder.build();

            ChartmogulApi chartmogulApi = retrofit.create(ChartmogulApi.class);

            try
            {
                // execute() blocks this worker thread until the response arrives. Network failures
                // surface as the IOException caught below.
                Response<ResponseBody> response = chartmogulApi.postPurchase(new PurchaseRequest(new PurchaseDetails(purchase.getSkus().get(0), purchase.getPurchaseToken()), customer)).execute();
                if (response.isSuccessful())
                    Log.i("ChartmogulTracker", "Chartmogul purchase tracked down successfully.");
                else if (response.errorBody() != null)
                {
                    // string() reads and closes the error body, so it is read once into details
                    // and reused for both the log and the report. It can also throw an
                    // IOException.
                    String details = response.errorBody().string();
                    Log.e("ChartmogulTracker", "Error while sending purchase to chartmogul.\n\n\t" + details);

                    // The Crashlytics report is made only when Fabric has been initialized.
                    if (Fabric.isInitialized())
                        Crashlytics.logException(new Exception("Error while sending purchase to chartmogul. Details: " + details));
                }
            }
            catch (IOException e)
            {
                // Covers failures from execute() and from reading the error body; they are only
                // printed.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Each source is accepted only if it has exactly two characters and is returned in upper case.
     * For example, a SIM value of "de" gives "DE", while an empty SIM value falls through to the
     * network check.
     */
    private static String getCountryCode(Context context)
    {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2)
                return simCountry.toUpperCase();
            else
            {
                String networkCountry;
                // CDMA phones use the system property lookup instead of getNetworkCountryIso. A
                // null from that lookup fails the length check and falls through to the locale.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                    networkCountry = getCountryFromOperator();
                else
                    networkCountry = tm.getNetworkCountryIso();

                if (networkCountry != null && networkCountry.length() == 2)
                    return networkCountry.toUpperCase();
            }
        }

        String countryCode;
        // API 24 and later read the first entry of the configuration's locale list; older versions
        // read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        else
            countryCode = context.getResources().getConfiguration().locale.getCountry();

        if (countryCode != null && countryCode.length() == 2)
            return countryCode.toUpperCase();

        // Default when no source yields a two-letter code.
        return "US";
    }

    // Maps the mobile country code of the CDMA home operator to an ISO country code
    @SuppressLint("PrivateApi")
    private static String getCountryFromOperator()
    {
        try
        {
            // The class is reached by reflection. invoke gets the Class object as its receiver,
            // which a static method ignores.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class);
            String operator = (String) method.invoke(systemProperties, "ro.cdma.home.operator.numeric");
            // Only the first three characters are parsed, so a value starting with 310 gives 310
            // and returns "US". A null property, fewer than three characters or non-digits end in
            // the catches below.
            int operatorInt = Integer.parseInt(operator.substring(0, 3));
            switch (operatorInt)
            {
                case 204:
                    return "NL";
                case 232:
                    return "AT";
                case 247:
                    return "LV";
                case 255:
                    return "UA";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 330:
                    return "PR";
                case 414:
                    return "MM";
                case 434:
                    return "UZ";
                case 450:
                    return "KR";
                case 455:
                    return "MO";
                case 460:
                    return "CN";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
            }
        }
        catch (ClassNotFoundException ignored)
        {
        }
        catch (NoSuchMethodException ignored)
        {
        }
        catch (IllegalAccessException ignored)
        {
        }
        catch (InvocationTargetException ignored)
        {
        }
        catch (NullPointerException ignored)
        {
        }
        catch (NumberFormatException ignored)
        {
        }
        catch (StringIndexOutOfBoundsException ignored)
        {
        }

        // Reached after any caught exception or an unlisted code; the caller then goes on to the
        // locale.
        return null;
    }
}
