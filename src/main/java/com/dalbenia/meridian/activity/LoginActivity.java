/*
 * Drives the login screen. On each resume it checks connectivity and fetches the branch list into
 * a spinner whose position 0 is a placeholder. The login button checks the branch, username and
 * password, then runs a background login call; the JSON status in the reply picks an error alert,
 * an upgrade prompt, an OTP parent-details screen, a change-password prompt or the profile screen.
 * Shared preferences hold the remember-me flag, the typed credentials, the chosen branch and the
 * user fields the server returns, and onCreate reads them back to prefill the form. A scan link
 * checks camera permission, starts the scanner under request code 100, and routes its text to a
 * web view, a location-settings request or a dialog showing the raw value.
 */
package com.dalbenia.meridian.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.client.core.data.SessionData;
import app.client.core.model.BranchItem;
import app.client.core.support.AlertOkListener;
import app.client.core.support.BranchListType;
import app.client.core.support.ChangePasswordListener;
import app.client.core.support.ScanOkListener;
import app.client.core.support.UpgradeListener;
import app.client.core.support.WebService;
import app.client.core.util.DialogUtils;
import app.client.core.util.LoadingDialog;
import app.client.core.util.LoginHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.dalbenia.meridian.R;
import com.dalbenia.meridian.utils.SmartTextView;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Login screen: branch selection, login and QR code scanning.
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{

    public String TAG = LoginActivity.class.getName();
    public Button loginButton;
    /**
     * Shown in onPreExecute of both background tasks and dismissed in their onPostExecute and
     * again in onStop, so one instance serves every network call.
     */
    public LoadingDialog loadingDialog;

    /**
     * Set in onCreate and null before it; getAppContext, isGpsEnabled and the scan handling in
     * onActivityResult read it, so they depend on onCreate having run.
     */
    public static Context appContext;
    public EditText usernameEdit;
    public ShowHidePasswordEditText passwordEdit;

    public String username;
    public String password;
    /**
     * Filled by getDeviceId in onCreate and sent with every login call; it can be null when no
     * identifier source gave a value.
     */
    public static String deviceId;
    public TextView forgotPasswordText, forgotUsernameText, rememberMeText;
    public static Typeface robotoTypeface;
    public CheckBox rememberMeCheckBox;
    /**
     * Loaded from the "flaglogin" preference and rewritten by onCheckedChanged; it decides whether
     * onClick stores the password and whether onCreate prefills both fields.
     */
    public static boolean isRememberMe = false;
    /**
     * Loaded from the "isloggedin" preference; only the direct path to ProfileActivity in
     * LoginTask sets that preference to true.
     */
    public static boolean isLoggedIn = false;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Read from the "RegisterId" preference and passed unchanged to the login call; it may be
     * null, which doInBackground only logs.
     */
    public String registerId;
    /**
     * Holds whichever task started last, login or branch fetch; onDestroy cancels only this one.
     */
    public AsyncTask<String, String, String> asyncTask;
    public ConnectivityManager connectivityManager;
    /**
     * Filled from PackageInfo in onCreate and left as empty strings if the lookup fails;
     * versionName and packageName are sent with the login call.
     */
    public String versionName = "", packageName = "", playStoreLink = "";
    public ImageView facebookImage, twitterImage, youtubeImage, instagramImage, globeImage;
    public TextView okAlertButton;
    public TextView alertText;
    /**
     * Custom dialog built in bindViews with alertText and okAlertButton inside it; LoginTask uses
     * it to show the server message when the status is 0.
     */
    public Dialog alertDialog;
    public String savedPassword;
    public String savedUsername;
    public String placeholderText = "";
    /**
     * Set to the typed username when login is pressed, then replaced by the server's UserID on
     * success, which the profile path parses as an int.
     */
    public static String userId = "";
    /**
     * Created in onCreate; onClick asks it whether the typed account already exists unless the
     * screen was opened from the splash screen.
     */
    public SessionData accountStore = null;
    public LoginHelper helper = new LoginHelper();
    public Activity activity;
    public Spinner branchSpinner;
    /**
     * Filled by GetBranchesTask with the placeholder inserted at index 0, so spinner positions map
     * directly to indexes in this list.
     */
    public ArrayList<BranchItem> branchList;

    /**
     * Built in onCreate as "Android,<manufacturer>,<model>" and sent with the login call.
     */
    public String deviceModel = "", deviceManufacturer = "", deviceInfo = "";
    /**
     * Value of the "From" intent extra; "FromSplash", in any letter case, skips the
     * duplicate-account check in onClick.
     */
    public String fromScreen;
    public FirebaseAnalytics mFirebaseAnalytics;

    public TextView scanTextView;
    public Dialog scanDialog;
    /**
     * Holds the decoded text of the last scan, after any placeholder substitution; openWebView and
     * showScanDialog both read it.
     */
    public String scanResult = "";
    /**
     * Final with a constant initializer, so it can serve as the case label in
     * onRequestPermissionsResult.
     */
    public final int permissionRequestCode = 124;
    /**
     * Zero means the placeholder or no selection; onClick refuses to log in until onItemSelected
     * sets a non-zero branch id.
     */
    public int selectedBranchId = 0;
    /**
     * Passed to DialogUtils.requestLocationSettings during scan handling and disconnected in
     * onStop when connected.
     */
    public GoogleApiClient locationApiClient;

    /**
     * Get the unique device ID.
     * Checked in this order: TelephonyManager device ID, ANDROID_ID, device serial number.
     * The ID is prefixed with 01/02/03 respectively.
     *
     * @return device ID.
     */
    @SuppressLint("NewApi")
    public static String getDeviceId(Context context)
    {

        // Stays null if every source is null or if an unexpected exception escapes to the outer
        // catch, so callers can receive null.
        String deviceId = null;

        try
        {

            final TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            try
            {
                // The ID read from TelephonyManager comes first; when the SecurityException is
                // caught, deviceId remains null and the fallback sources decide.
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e)
            {
                // Without phone-state access the Android ID and serial below are used.
            }

            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Build.SERIAL is read only on API levels above FROYO; on older releases this source
            // stays null.
            String serial = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                serial = Build.SERIAL;

            // The first non-null source wins. For example, a telephony ID "35" gives "0135"; if
            // that is null and ANDROID_ID is "ab", the result is "02ab".
            if (deviceId != null)
                deviceId = "01" + deviceId;
            else if (androidId != null)
                deviceId = "02" + androidId;
            else if (serial != null)
                deviceId = "03" + serial;

        } catch (Exception e)
        {

        }

        return deviceId;
    }


    /**
     * Get the application context.
     *
     * @return App context.
     */
    public static Context getAppContext()
    {
        return appContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView on the lines below, since window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        activity = LoginActivity.this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        deviceId = getDeviceId(LoginActivity.this);
        appContext = getApplicationContext();
        // Loaded before bindViews because bindViews applies this typeface to the button and both
        // edit fields.
        robotoTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        prefs = getSharedPreferences("", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Read before bindViews, which sets the remember-me checkbox from this flag.
        isRememberMe = prefs.getBoolean("flaglogin", isRememberMe);
        isLoggedIn = prefs.getBoolean("isloggedin", isLoggedIn);
        branchList = new ArrayList<>();
        accountStore = new SessionData(LoginActivity.this);

        prefs = getSharedPreferences("", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        registerId = prefs.getString("RegisterId", registerId);


        deviceModel = android.os.Build.MODEL;
        deviceManufacturer = android.os.Build.MANUFACTURER;

        //getting previous screen..
        Bundle fromScreenBundleValue = getIntent().getExtras();
        // The "From" extra decides later, in onClick, whether the duplicate-account check runs.
        fromScreen = fromScreenBundleValue.getString("From");

        deviceInfo = "Android" + "," + deviceManufacturer + "," + deviceModel;
        bindViews();
        // Both saved values default to null when never stored; with remember-me on, the fields
        // below then show empty text.
        savedUsername = prefs.getString("usernamekey", savedUsername);
        savedPassword = prefs.getString("passwordkey", savedPassword);

        try
        {
            PackageInfo info;
            packageName = getApplicationContext().getPackageName();
            info = getPackageManager().getPackageInfo(packageName, 0);
            // Lookup of the running package by its own name; versionName and packageName go into
            // the login request.
            versionName = info.versionName;
            playStoreLink = "https://play.google.com/store/apps/details?id=" + packageName;
        } catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }

        // Prefills the form only when remember-me was on at the last change, otherwise clears both
        // fields.
        if (isRememberMe)
        {
            usernameEdit.setText(savedUsername);
            passwordEdit.setText(savedPassword);
        } else
        {
            usernameEdit.setText("");
            passwordEdit.setText("");
        }

    }

    @Override
    public void onDestroy()
    {
        // cancel(true) interrupts the background call; a cancelled AsyncTask does not run
        // onPostExecute, so no dialogs or activity launches happen after destroy.
        if (asyncTask != null)
            asyncTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Looks up the form views and applies the Roboto typeface loaded in onCreate. It registers
     * this activity as the click, item-selected and checked-change listener, and builds the
     * loading dialog and the custom alert dialog used by the tasks.
     */
    public final void bindViews()
    {
        loginButton = (Button) findViewById(R.id.login_textview);
        forgotPasswordText = (TextView) findViewById(R.id.forgot_password_textview);
        forgotUsernameText = (TextView) findViewById(R.id.forgot_username_textview);
        branchSpinner = (Spinner) findViewById(R.id.branch_sp);
        loginButton.setTypeface(robotoTypeface);
        forgotPasswordText.setTypeface(null, Typeface.BOLD);
        forgotUsernameText.setTypeface(null, Typeface.BOLD);
        usernameEdit = (EditText) findViewById(R.id.username_edit);
        passwordEdit = (ShowHidePasswordEditText) findViewById(R.id.password_edit);

        facebookImage = (ImageView) findViewById(R.id.facebook_img);
        twitterImage = (ImageView) findViewById(R.id.twitter_img);
        youtubeImage = (ImageView) findViewById(R.id.youtube_img);
        instagramImage = (ImageView) findViewById(R.id.instagram_img);
        globeImage = (ImageView) findViewById(R.id.globe_img);
        scanTextView = (TextView) findViewById(R.id.scan_text_view);
        // ORs the underline flag into the existing paint flags so the scan text keeps its other
        // paint settings.
        scanTextView.setPaintFlags(scanTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        scanTextView.setOnClickListener(this);
        //For getting selected branch ID
        branchSpinner.setOnItemSelectedListener(this);
        facebookImage.setOnClickListener(this);
        twitterImage.setOnClickListener(this);
        youtubeImage.setOnClickListener(this);
        instagramImage.setOnClickListener(this);
        globeImage.setOnClickListener(this);
        usernameEdit.setTypeface(robotoTypeface);
        passwordEdit.setTypeface(robotoTypeface);
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        forgotUsernameText.setOnClickListener(this);

        loadingDialog = new LoadingDialog(LoginActivity.this, R.drawable.spinner_loading_imag);
        rememberMeText = (TextView) findViewById(R.id.rememberme_text);
        rememberMeText.setTypeface(null, Typeface.BOLD);
        rememberMeCheckBox = (CheckBox) findViewById(R.id.checkb);
        // The initial state is set before the listener is attached below, so this setChecked does
        // not trigger onCheckedChanged and rewrite the preference.
        if (isRememberMe)
        {
            rememberMeCheckBox.setChecked(true);
        } else
        {
            rememberMeCheckBox.setChecked(false);
        }
        rememberMeCheckBox.setOnCheckedChangeListener(this);

        // Custom alert dialog
        alertDialog = new Dialog(LoginActivity.this, R.style.Theme_Dialog);
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
        p.dimAmount = 5.0f;

        alertDialog.getWindow().setAttributes(p);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.setContentView(R.layout.dialog_alert);
        // Touching outside dismisses the dialog, in addition to the OK text handled in onClick.
        alertDialog.setCanceledOnTouchOutside(true);
        alertText = (TextView) alertDialog.findViewById(R.id.alert_text);
        okAlertButton = (TextView) alertDialog.findViewById(R.id.ok_alert_dialog);
        okAlertButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by comparing the clicked view with the stored view fields; a view that
        // matches none does nothing.
        if (view.equals(loginButton))
        {
            username = usernameEdit.getText().toString();
            // replace removes every space, including inner ones, so "a b " becomes "ab" for both
            // username and password.
            username = username.replace(" ", ""); // Trimming spaces.
            password = passwordEdit.getText().toString();
            password = password.replace(" ", ""); // Trimming spaces.
            // Interim value; LoginTask replaces it with the server's UserID on success.
            userId = username;
            // Preferences are committed before validation, so even an attempt rejected below
            // stores the username and the branch id.
            prefsEditor.putString("usernamekey", username);
            prefsEditor.putString("passwordkey", isRememberMe ? password : null); // kept only to fill in the next start
            prefsEditor.putInt("Selected_Branch", selectedBranchId);
            prefsEditor.commit();

            // Checks run in the order branch, username, password; the first one that fails shows
            // its toast and stops the login.
            if (selectedBranchId != 0)
            {
                if (username != null && username.length() > 0 && !username.equals(""))
                {
                    if (password != null && password.length() > 0 && !password.equals(""))
                    {

                        // Coming from the splash screen bypasses the account check; otherwise
                        // login proceeds only when accountExists returns false.
                        if (fromScreen.equalsIgnoreCase("FromSplash") ||

                                accountStore.accountExists(username, password) == false)
                        {    // Account already exists check

                            checkNetworkAndLogin();
                        } else
                        {
                            showAlert("Account already exists!!");
                        }
                    } else
                    {
                        Toast.makeText(getApplicationContext(), "Enter Password", Toast.LENGTH_LONG).show();

                    }
                } else
                {
                    Toast.makeText(getApplicationContext(), "Enter Username", Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(getApplicationContext(), "Select Branch", Toast.LENGTH_LONG).show();
            }


        } else if (view.equals(forgotPasswordText))
        {
            Intent forgotPasswordIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class
            );
            // On API 16 and above the forgot-password screen opens with a slide animation;
            // otherwise it opens plainly.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN))
            {
                ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                        R.anim.right_in, R.anim.left_out);
                startActivity(forgotPasswordIntent, options.toBundle());
            } else
            {
                startActivity(forgotPasswordIntent);
            }
        } else if (view.equals(forgotUsernameText))
        {
            Intent forgotUserNameIntent = new Intent(LoginActivity.this,
                    ForgotUsernameActivity.class);
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN))
            {
                ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                        R.anim.right_in, R.anim.left_out);
                startActivity(forgotUserNameIntent, options.toBundle());
            } else
            {
                startActivity(forgotUserNameIntent);
            }

        } else if (view.equals(facebookImage) || view.equals(youtubeImage)
                || view.equals(twitterImage) || view.equals(instagramImage)
                || view.equals(globeImage))
        {
            // No action for the social icons.

        } else if (view.equals(okAlertButton))
        {
            // The null and isShowing checks keep the OK click from dismissing a dialog that is not
            // on screen.
            if (alertDialog != null && alertDialog.isShowing())
            {
                alertDialog.dismiss();
            }
        } else if (view.equals(scanTextView))
        {
            // On API 23 and above the camera permission is checked at runtime first; older
            // versions grant it at install, so the scanner opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                requestCameraPermission();
            } else
            {
                openScanner();
            }
        }
    }


    /**
     * Popup message on showAlert
     */
    public final void showAlert(String message)
    {
        // The dialog cannot be cancelled, so it closes only through the positive button handled by
        // AlertOkListener.
        AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
        alert.setMessage(message).setCancelable(false).setPositiveButton(android.R.string.yes, new AlertOkListener(this)).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Starts LoginTask only when an active network is both available and connected, otherwise
     * shows a toast; the task handle is stored so onDestroy can cancel it.
     */
    public final void checkNetworkAndLogin()
    {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager
                .getActiveNetworkInfo().isConnected()))
        {
            asyncTask = new LoginTask().execute();

        } else
        {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Same connectivity check as checkNetworkAndLogin, but for the branch fetch; onResume calls
     * it, so the list is reloaded on every resume.
     */
    public final void checkNetworkAndFetchBranches()
    {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager
                .getActiveNetworkInfo().isConnected()))
        {
            asyncTask = new GetBranchesTask().execute();

        } else
        {
            Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The SOAP reply is stored in a field because doInBackground returns null; onPostExecute reads
     * that field back on the UI thread.
     */
    public class GetBranchesTask extends AsyncTask<String, String, String>
    {
        public SoapObject branchResponse = null;

        @Override
        public void onPreExecute()
        {

            loadingDialog.show();
        }

        @Override
        public String doInBackground(String... params)
        {

            try
            {
                // Any exception leaves branchResponse null, and onPostExecute then shows the
                // connection error.
                branchResponse = WebService.getBranches(getApplicationContext());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result)
        {
            if (branchResponse != null)
            {
                loadingDialog.dismiss();
                try
                {

                    if (branchResponse.getProperty("Get_Branches_LoginResult") != null)
                    {
                        String branchListString = branchResponse.getProperty("Get_Branches_LoginResult")
                                .toString();
                        Log.v("UserDetails", branchListString);

                        // Parsing throws on text that is not a JSON array, which sends control to
                        // the catch block that closes the screen.
                        JSONArray array = new JSONArray(branchListString);
                        Gson converter = new Gson();

                        // BranchListType supplies the generic list Type that Gson needs to build
                        // BranchItem objects.
                        Type type = new BranchListType(this).getType();

                        branchList = converter.fromJson(branchListString, type);
                        // ArrayAdapter keeps a reference to branchList itself, so the placeholder
                        // inserted below still appears at position 0 and spinner positions stay
                        // equal to list indexes.
                        ArrayAdapter adapter = new ArrayAdapter<>(LoginActivity.this, R.layout.spinner_text_layout, branchList);

                        BranchItem branchItem = new BranchItem();
                        branchItem.setName("Select Branch?");
                        branchItem.setId(0);
                        // The placeholder's id 0 is the value onClick treats as "no branch
                        // chosen".
                        branchList.add(0, branchItem);

                        branchSpinner.setAdapter(adapter);
                        // Replacing the adapter and selecting position 0 puts the spinner back on
                        // the placeholder each time the list is reloaded.
                        branchSpinner.setSelection(0);

                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
                    // Unreadable branch data closes the login screen after the toast.
                    LoginActivity.this.finish();
                }

            } else
            {
                DialogUtils.showConnectionError(LoginActivity.this);
            }
            // Final dismissal covers the paths that skip the dismiss above, such as a null reply
            // or a reply without the result property.
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }

    }


    /**
     * Sends the login request in the background; onPostExecute reads the JSON status and routes to
     * an alert, an upgrade prompt or one of the post-login screens.
     */
    public class LoginTask extends AsyncTask<String, String, String>
    {
        public SoapObject loginResponse = null;

        @Override
        public void onPreExecute()
        {

            loadingDialog.show();
        }

        @Override
        public String doInBackground(String... params)
        {
            // Only whether registerId is present is logged, not its value.
            Log.e(TAG, registerId != null ? "RegisterId available" : "RegisterId missing");

            try
            {

                // Uses the username, password and branch fields set by onClick before the task
                // started; a thrown exception leaves loginResponse null.
                loginResponse = WebService.login(getApplicationContext(), username, password,
                        deviceId, registerId, deviceInfo, versionName, packageName, selectedBranchId);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result)
        {

            // The loading dialog is closed before any alert or screen change below.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();


            if (loginResponse != null)
            {

                try
                {
                    if (loginResponse.getProperty("CHK_Parentlogin_Latest_BranchResult") != null)
                    {
                        String loginResult = loginResponse.getProperty("CHK_Parentlogin_Latest_BranchResult")
                                .toString();

                        JSONObject loginJsonObject = new JSONObject(loginResult);

                        // Status 0 shows Message in the custom alert, -1 asks for an upgrade, and
                        // any other value is treated as success with Message holding the user
                        // record as JSON text.
                        int statusCode = loginJsonObject.getInt("Status");
                        String message = loginJsonObject.getString("Message");

                        if (statusCode == 0)
                        {
                            alertText.setText(message);
                            alertDialog.show();
                        } else if (statusCode == -1)
                        {
                            // Themed, non-cancellable prompt; UpgradeListener handles the OK
                            // press.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this,
                                    R.style.MyDialogTheme)
                            );
                            dialog.setMessage("There is newer version of this application available, click OK to upgrade now?")
                                    .setPositiveButton("OK", new UpgradeListener(this)).setCancelable(
                                    false);
                            AlertDialog upgradeDialog = dialog.create();
                            upgradeDialog.show();
                        } else
                        {
                            Bundle mBundle = new Bundle();
                            mBundle.putString("user_name", username);
                            mFirebaseAnalytics.logEvent("Users_Login", mBundle);
                            // Message is parsed a second time here, as a nested JSON object
                            // holding the user record.
                            JSONObject jsonObject = new JSONObject(message);
                            // Each optional key keeps its default of 0 or false when absent, for
                            // example a record without ischangepwd leads to the direct login path.
                            int userTypeId = 0, organisationId = 0, studentEnrollmentId = 0;

                            if (jsonObject.has("StudentEnrollmentID"))
                            {
                                studentEnrollmentId = jsonObject.getInt("StudentEnrollmentID");
                            }

                            if (jsonObject.has("OrganisationID"))
                            {
                                organisationId = jsonObject.getInt("OrganisationID");
                            }
                            String logo = "";
                            if (jsonObject.has("BranchLogo_App"))
                            {
                                logo = jsonObject.getString("BranchLogo_App");
                            }

                            int isChangePassword = 0;
                            if (jsonObject.has("ischangepwd"))
                            {
                                isChangePassword = jsonObject.getInt("ischangepwd");
                            }

                            int is_firsttimelogin = 0;
                            if (jsonObject.has("isfirsttimelogin"))
                            {
                                is_firsttimelogin = jsonObject.getInt("isfirsttimelogin");
                            }

                            boolean otpStatus = false;
                            if (jsonObject.has("IsOTPSecurityEnabled"))
                            {
                                otpStatus = jsonObject.getBoolean("IsOTPSecurityEnabled");
                            }

                            boolean maskEmail = false;
                            if (jsonObject.has("MaskEmail"))
                            {
                                maskEmail = jsonObject.getBoolean("MaskEmail");
                            }

                            boolean maskMobile = false;
                            if (jsonObject.has("MaskMobile"))
                            {
                                maskMobile = jsonObject.getBoolean("MaskMobile");
                            }


                            if (jsonObject.has("UserTypeID"))
                                userTypeId = jsonObject.getInt("UserTypeID");
                            // UserID and StudentEnrollmentID are read with getString, which throws
                            // if the key is missing; the catch at the end then shows the
                            // connection error instead of continuing.
                            userId = jsonObject.getString("UserID");
                            prefsEditor.putString("BranchLogo", logo);
                            prefsEditor.putString("UseridKey", jsonObject.getString("UserID"));
                            prefsEditor.putString("studentEnrollmentIdKey",
                                    jsonObject.getString("StudentEnrollmentID"));
                            prefsEditor.putInt("MainOrganisationId", organisationId);
                            prefsEditor.putInt("MainUserTypeId", userTypeId);
                            // Falls back to the app name resource when the record has no
                            // OrganisationName.
                            if (jsonObject.has("OrganisationName"))
                                prefsEditor.putString("OrganisationNameKey", jsonObject.getString("OrganisationName"));
                            else
                                prefsEditor.putString("OrganisationNameKey", getString(R.string.app_name));
                            prefsEditor.putInt("MainStudentEnrollmentId", studentEnrollmentId);
                            // Committed before any navigation so the next screen can read these
                            // values from preferences.
                            prefsEditor.commit();


                            // With OTP security on, the parent contact fields are passed on and
                            // the login result is finished there; each getString below also throws
                            // if its key is absent.
                            if (otpStatus)
                            {
                                Intent intent = new Intent(getAppContext(), ParentDetailsSelectionForLoginActivity.class);

                                intent.putExtra("FatherName", jsonObject.getString("FatherName"));
                                intent.putExtra("FatherPhone", jsonObject.getString("FatherPhone"));
                                intent.putExtra("FatherEmail", jsonObject.getString("FatherEmailID"));
                                intent.putExtra("MotherName", jsonObject.getString("MotherName"));
                                intent.putExtra("MotherPhone", jsonObject.getString("MotherPhone"));
                                intent.putExtra("MotherEmail", jsonObject.getString("MotherEmailID"));
                                intent.putExtra("UserId",userId);
                                intent.putExtra("StudentEnrollmentId", studentEnrollmentId);
                                intent.putExtra("OrgId", organisationId);
                                intent.putExtra("IsChangePassword", isChangePassword);
                                intent.putExtra("IsFirstTimeLogin", is_firsttimelogin);
                                intent.putExtra("MaskEmail", maskEmail);
                                intent.putExtra("MaskMobile", maskMobile);

                                startActivity(intent);
                                // Finishing removes the login screen from the back stack.
                                finish();
                            } else
                            {
                                // When a password change is required, isfirsttimelogin chooses the
                                // message and ChangePasswordListener handles OK; "isloggedin" is
                                // not set on this path.
                                if (isChangePassword == 1)
                                {
                                    String mes;

                                    if (is_firsttimelogin == 1)
                                    {
                                        mes = "Dear Parent / Student, As you are a first time user we request you to set a new password for more security.";

                                    } else
                                    {
                                        mes = "Dear Parent / Student, Your password has been expired. Please set a new password.";
                                    }

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                    alertDialog
                                            .setMessage(mes)
                                            .setPositiveButton("OK", new ChangePasswordListener(this)).setCancelable(
                                            false);
                                    alertDialog.create().show();


                                } else
                                {
                                    // Only this direct path marks the user as logged in before
                                    // opening the profile.
                                    prefsEditor.putBoolean("isloggedin", true);
                                    prefsEditor.commit();
                                    Intent mainScreenIntent = new Intent(getAppContext(),
                                            ProfileActivity.class);
                                    // parseInt throws on a non-numeric UserID, which is caught
                                    // below and shown as a connection error.
                                    mainScreenIntent.putExtra("UserId", Integer.parseInt(userId));
                                    mainScreenIntent.putExtra("StudentEnrollmentId", studentEnrollmentId);
                                    startActivity(mainScreenIntent);
                                    finish();
                                }


                            }
                        }

                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    DialogUtils.showConnectionError(LoginActivity.this);
                }
            } else
            {
                DialogUtils.showConnectionError(LoginActivity.this);
            }
        }

    }

    /**
     * Writes the checkbox state to "flaglogin" and reads it back, so after the commit isRememberMe
     * equals isChecked and the next login decides from it whether to store the password.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {

        if (isChecked)
        {

            prefsEditor.putBoolean("flaglogin", true);
        } else
        {
            prefsEditor.putBoolean("flaglogin", false);
        }
        prefsEditor.commit();
        isRememberMe = prefs.getBoolean("flaglogin", isRememberMe);
    }

    /**
     * Handles the scanner and location settings results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the one openScanner uses; any other result code, such as a cancelled scan,
        // is ignored.
        if (requestCode == 100 && resultCode == CommonStatusCodes.SUCCESS)
        {
            if (data == null)
            {
                return;
            }
            Barcode barcode = data.getParcelableExtra("ScanValue");
            scanResult = barcode.displayValue;
            if (scanResult != null && scanResult.length() > 0)
            {

                // Links containing "GetSchoolsByGPS" are templates: @ORGID gets a fixed value and
                // @WEBURL gets the service URL with its "/SchoolAppService.asmx" segment removed,
                // and the result opens only once location is on.
                if (scanResult.contains("GetSchoolsByGPS"))
                {
                    String BaseURL = appContext.getResources().getString(R.string.service_url).replace("/SchoolAppService.asmx", "");
                    scanResult = scanResult.replace("@ORGID", String.valueOf(51));
                    scanResult = scanResult.replace("@WEBURL", BaseURL);

                    if (isGpsEnabled() == true)
                    {
                        openWebView();
                    } else
                    {
                        // Without location on, a settings request is made when Play services are
                        // usable; request code 1000 is handled below by checking GPS again.
                        if (checkPlayServices())
                        {
                            DialogUtils.requestLocationSettings(locationApiClient, this);
                        } else
                        {
                            Toast.makeText(getApplicationContext(), "Location not supported in this device", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (scanResult.contains("campusportal.example"))
                {
                    openWebView();
                } else
                {
                    // Any other non-empty text is shown in a dialog instead of being opened.
                    showScanDialog();
                }
            }

        } else if (requestCode == 1000)
        {
            // After the location settings flow, the web view opens only if GPS is now on;
            // otherwise a message is shown.
            if (isGpsEnabled() == false)
            {
                DialogUtils.showMessage(this, "You should enable location to use this service.");
            } else
            {
                openWebView();
            }
        }
    }

    /**
     * Check services are available in the device or not.
     *
     * @return status.
     */
    public final boolean checkPlayServices()
    {
        // Check status of Google Play Services in the device
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is not available
        if (result != ConnectionResult.SUCCESS)
        {
            // Let the user resolve the issue if possible
            if (GooglePlayServicesUtil.isUserRecoverableError(result))
            {
                // 9000 is the request code for the resolution dialog; the method still returns
                // false below, so the caller treats services as unavailable.
                GooglePlayServicesUtil.getErrorDialog(result, this, 9000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Getter to find whether GPS is enabled or not.
     *
     * @return status.
     */
    public final boolean isGpsEnabled()
    {
        // Uses the static appContext, so it depends on onCreate having set it.
        LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try
        {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex)
        {
        }
        try
        {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex)
        {
        }
        // The result reflects only the GPS provider; an exception from its check leaves it false.
        return gps_enabled;
    }

    public final void openWebView()
    {
        Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
        // Passes scanResult as the URL and an empty title, so scanResult must already hold the
        // decoded text.
        webViewIntent.putExtra("URL", scanResult);
        webViewIntent.putExtra("Title", "");
        startActivity(webViewIntent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Position indexes branchList directly, which works because the adapter is backed by this
        // same list with the placeholder at 0.
        selectedBranchId = branchList.get(position).getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * Call for camera permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestCameraPermission()
    {
        ArrayList<String> permissionsNeeded = new ArrayList<String>();
        final ArrayList<String> permissionsList = new ArrayList<String>();
        // The helper adds CAMERA to permissionsList whenever it is not granted, whatever it
        // returns, so the list size below decides the path.
        if (!addPermissionIfNeeded(permissionsList, Manifest.permission.CAMERA))
        {
            permissionsNeeded.add("Camera");
        }
        // A missing permission triggers the system request and returns; the scanner then opens
        // from onRequestPermissionsResult.
        if (permissionsList.size() > 0)
        {
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    permissionRequestCode);
            return;
        }
        // Permission is already granted, so the scanner opens at once.
        openScanner();
    }

    /**
     * Handle permission change.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        Map<String, Integer> perms = new HashMap<String, Integer>();
        switch (requestCode)
        {
            case permissionRequestCode:
                // CAMERA is seeded as granted and then overwritten by each returned result; with
                // an empty result array the seed stands and the scanner opens.
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for camera permission
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                {
                    openScanner();
                } else
                {
                    Toast.makeText(this, "Camera Permission is Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Adds the permission to the list if it is not granted.
     *
     * @return false if the permission is missing and no rationale should be shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean addPermissionIfNeeded(List<String> permissionsList, String permission)
    {
        // Returns false only when the permission is missing and no rationale should be shown; a
        // granted permission or one needing a rationale returns true.
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED)
        {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Open Scan feature.
     */
    public final void openScanner()
    {
        Intent scannerIntent = new Intent(getApplicationContext(),
                MCBScannerActivity.class);
        // Request code 100 must match the scanner branch in onActivityResult.
        startActivityForResult(scannerIntent, 100);
    }

    /**
     * Show scan value.
     */
    public final void showScanDialog()
    {
        // A new dialog is built on every call and stored in scanDialog.
        scanDialog = new Dialog(this);
        scanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scanDialog.setContentView(R.layout.scan_dialog);
        scanDialog.setCancelable(true);
        SmartTextView text = (SmartTextView) scanDialog.findViewById(R.id.scan_data_tv);
        // SmartTextView renders the raw scanned text.
        text.setSmartText(scanResult);

        Button dialogButton = (Button) scanDialog.findViewById(R.id.buttonOk);
        // ScanOkListener handles the OK button.
        dialogButton.setOnClickListener(new ScanOkListener(this));
        try
        {
            if (scanDialog != null)
            {
                scanDialog.show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports the screen as "PAGE_LOGIN" to analytics on each resume.
        mFirebaseAnalytics.setCurrentScreen(this,"PAGE_LOGIN",null);
        // Runs on every resume, including returns from the scanner and forgot screens, so the
        // branch list and spinner selection are rebuilt each time.
        checkNetworkAndFetchBranches();
    }

    @Override
    public void onStop()
    {

        // Disconnects the location client only when it exists and is connected.
        if (locationApiClient != null && locationApiClient.isConnected())
        {
            locationApiClient.disconnect();
        }

        // Closes a loading dialog still showing when the activity stops, before super.onStop.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onStop();
    }
}
