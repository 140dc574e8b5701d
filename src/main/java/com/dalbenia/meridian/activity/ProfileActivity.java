/*
 * Shows the student profiles linked to a parent account and routes a pending push notification to
 * the matching screen. From this list the user can open a profile, remove one or go to the screen
 * that adds another. onCreate reads intent extras and saved preferences and builds the dialogs.
 * Every onResume starts LoadSiblingsTask, which fills the shared students list and the list
 * adapter and, on success, starts LanguageTask. LanguageTask shows or hides the language menu item
 * and, if a notification type is still pending, opens the student whose enrollment id came with
 * the intent. Opening a student saves all of its fields in SharedPreferences before the next
 * activity is started.
 */
package com.dalbenia.meridian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.client.core.adapter.SiblingAdapter;
import app.client.core.data.SessionData;
import app.client.core.listener.RemoveSiblingListener;
import app.client.core.model.StudentInfo;
import app.client.core.support.CancelClickListener;
import app.client.core.support.ConfirmClickListener;
import app.client.core.support.LanguageListToken;
import app.client.core.support.OkClickListener;
import app.client.core.support.WebService;
import app.client.core.util.DialogUtils;
import app.client.core.util.LoadingDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.dalbenia.meridian.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * This class corresponds to the Profile activity of the app. It is used to
 * display all the User Profiles For a Parent.
 * This provides the following features.
 * <ul>
 * <li>Add / Remove Sibling Account</li>
 * <li>Choose A Profile</li>
 * </ul>
 */

public class ProfileActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, RemoveSiblingListener {

    public ListView profileList;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Static, so the value from the most recent onCreate is what any code reading
     * ProfileActivity.deviceId sees.
     */
    public static String deviceId;
    public String registerId;
    /**
     * Starts empty, so the preferences lookup in onCreate falls back to an empty string, which
     * setupViews treats as no logo.
     */
    public String branchLogoUrl = "";
    public LoadingDialog progressDialog;
    /**
     * Set in onCreate and cleared in onDestroy; the tasks hand it to the adapter and to
     * DialogUtils.showError, so a task finishing after onDestroy passes null.
     */
    public static Activity currentActivity;
    /**
     * Both come from the launching intent and are 0 when the extra is missing; userId goes to the
     * sibling lookup, and studentEnrollmentId goes to the adapter and picks the student a pending
     * notification opens.
     */
    public int userId, studentEnrollmentId;
    /**
     * Set to this activity in onCreate and passed to SiblingAdapter, so remove requests from a row
     * come back through onRemoveSibling.
     */
    public RemoveSiblingListener callback;
    public ConnectivityManager conexionManager;
    public ImageView appLogo;
    public static Typeface typeface;
    public Dialog closeAppDialog = null;
    public int selectedPosition = 0;
    public String versionName = "";
    public String packageName = "";
    public String storeUrl = "";
    public String organisationName, orgnizationId;
    public String pendingMessage = "";
    public SessionData session = null;
    public boolean firstRun = true;
    public String deviceModel = "", deviceManufacturer = "", deviceInfo = "";
    public Dialog alertDialog;
    public TextView alertText, okAlertView;
    public String locationId;
    /**
     * Holds the "Type" extra of the launching intent; openStudent sets it back to null once a
     * student is opened, so one notification is routed at most once.
     */
    public String notificationType = null;
    /**
     * Set in onCreateOptionsMenu; LanguageTask tests it for null because the task can finish
     * before the menu exists.
     */
    public MenuItem languageMenuItem;

    /**
     * Filled by LoadSiblingsTask and read by index in onItemClick and LanguageTask; the same list
     * object is passed to SiblingAdapter, and onItemClick uses the clicked position as an index
     * into it.
     */
    public ArrayList<StudentInfo> students = new ArrayList<StudentInfo>();

    /**
     * Returns the first available id of three sources, tagged with a prefix that tells them apart:
     * "01" for the telephony device id, "02" for Settings.Secure.ANDROID_ID and "03" for
     * Build.SERIAL. For example, a null telephony id and an android id of "abc" give "02abc".
     */
    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        String telephonyId = null;
        String androidId = null;
        String serialId = null;
        // A SecurityException from TelephonyManager.getDeviceId, when phone-state access is not
        // granted, skips only the telephony id; any other exception skips every source that has not
        // been read yet.
        try {
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                telephonyId = tm.getDeviceId();
            } catch (SecurityException e) {
            }
            androidId = android.provider.Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // Build.SERIAL exists from API level 9 onward, which is why the check is SDK_INT > FROYO (8).
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                serialId = Build.SERIAL;
            }
            // The order of the checks sets the priority: the telephony id wins over the android
            // id, which wins over the serial, even when all three are present.
            if (null != telephonyId) {
                return "01" + telephonyId;
            } else if (null != androidId) {
                return "02" + androidId;
            } else if (null != serialId) {
                return "03" + serialId;
            }

        } catch (Exception e) {
        }

        // Reached only when no prefixed value was returned; telephonyId then holds whatever was
        // read before, so the result is null when all three reads gave null.
        return telephonyId;
    }

    /**
     * Starts LanguageTask only when an active network is reported both available and connected.
     * Otherwise it shows a short toast, and the language menu and any pending notification stay as
     * they are until the next successful sibling load.
     */
    public final void loadLanguages() {
        conexionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conexionManager.getActiveNetworkInfo() != null
                && conexionManager.getActiveNetworkInfo().isAvailable()
                && conexionManager.getActiveNetworkInfo().isConnected()) {
            // A new task object is made on each call, since an AsyncTask instance can be executed
            // only once.
            new LanguageTask().execute();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses the same connectivity gate as loadLanguages, but with a long toast. It is called from
     * every onResume, so the list is fetched again each time the activity comes back to the front,
     * for example after returning from AddSiblingsActivity.
     */
    public final void loadSiblings() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            new LoadSiblingsTask().execute();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Check your Network Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called through RemoveSiblingListener, since this activity hands itself to SiblingAdapter as
     * that listener; it forwards the row's enrollment id unchanged.
     */
    @Override
    public void onRemoveSibling(int enrollmentId) {
        removeSibling(enrollmentId);
    }

    /**
     * Asks the server to detach the given enrollment id from the main student account, gated on
     * connectivity like the loaders; RemoveSiblingTask then shows the server's reply text in a
     * dialog.
     */
    public final void removeSibling(int enrollmentId) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            new RemoveSiblingTask(enrollmentId).execute();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Check your Network Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after onCreate has read branchLogoUrl from preferences, since both logo loads below
     * test that field. The exit dialog is built once here and kept, so onBackPressed only has to
     * show it.
     */
    public final void setupViews() {
        progressDialog = new LoadingDialog(this, R.drawable.spinner_loading_imag);
        profileList = (ListView) findViewById(R.id.ltv_profiles);
        appLogo = (ImageView) findViewById(R.id.app_logo);
        profileList.setOnItemClickListener(this);
        // Not cancelable, so the back key does not dismiss it; the user has to answer with one of
        // its two buttons.
        closeAppDialog = new Dialog(this);
        closeAppDialog.setContentView(R.layout.dialog_close_app);
        closeAppDialog.setCancelable(false);

        // A literal "null" string is treated the same as no URL, and so are null and empty values;
        // Picasso fills the view once the image has loaded.
        if (branchLogoUrl != null && branchLogoUrl.length() > 0 && !branchLogoUrl.equalsIgnoreCase("null")) {
            Picasso.get().load(branchLogoUrl).into(appLogo);
        }

        // These lookups find the buttons only because the dialog's content view was set above.
        ImageView logoView = (ImageView) closeAppDialog.findViewById(R.id.alert_branch_logo);
        Button btnNo = (Button) closeAppDialog.findViewById(R.id.btn_no);
        Button btnYes = (Button) closeAppDialog.findViewById(R.id.btn_yes);

        if (branchLogoUrl != null && branchLogoUrl.length() > 0 && !branchLogoUrl.equalsIgnoreCase("null")) {
            Picasso.get().load(branchLogoUrl).into(logoView);
        }

        // Both listeners are built with this activity, which is how the dialog's answers reach it.
        btnNo.setOnClickListener(new CancelClickListener(this));
        btnYes.setOnClickListener(new ConfirmClickListener(this));
    }

    /**
     * Saves every field of the chosen student in SharedPreferences, then picks the next screen
     * from isAllMenus and any pending notification type, and starts it.
     */
    public final void openStudent(StudentInfo studentObj) {

        // Uses the shared editor created in onCreate; every put below is saved together by the
        // commit at the end.
        prefsEditor.putString("Name", studentObj.getName());
        prefsEditor.putString("LocIdKey", studentObj.getLocId());
        prefsEditor.putString("OrganisationNameKey", studentObj.getOrganisationName());
        prefsEditor.putString("orgnizationIdKey", studentObj.getOrgnizationId());
        prefsEditor.putString("branchnameKey", studentObj.getBranchName());
        prefsEditor.putString("BranchIdKey", studentObj.getBranchId());
        prefsEditor.putString("SectionNameKey", studentObj.getSectionName());
        prefsEditor.putString("Class", studentObj.getClassName());
        prefsEditor.putString("AcademicYearKey", studentObj.getAcademicYear());
        prefsEditor.putString("EnrollmentCode", studentObj.getEnrollmentCode());
        prefsEditor.putString("StudentReferencesCode",
                studentObj.getStudentReferencesCode());
        prefsEditor.putString("ClassGroupNameKey", studentObj.getClassGroupName());
        prefsEditor.putString("ProfilePicPath", studentObj.getProfilePicPath());
        prefsEditor.putString("AcademicyearIdKey", studentObj.getAcademicYearId());
        prefsEditor.putString("ClassidKey", studentObj.getClassId());
        prefsEditor.putString("BranchSectionIDKey",
                studentObj.getBranchSectionId());
        prefsEditor.putString("studentEnrollmentIdKey",
                studentObj.getStudentEnrollmentId());
        prefsEditor.putString("UseridKey", studentObj.getUserId());
        prefsEditor.putString("ClassTeacherNameKey",
                studentObj.getClassTeacherName());
        prefsEditor.putString("UserTypeIdKey", studentObj.getUserTypeId());
        prefsEditor.putString("CourseIDKey", studentObj.getCourseId());
        prefsEditor.putString("CourseTypeIDKey", studentObj.getCourseTypeId());
        prefsEditor.putString("CourseYearIDKey", studentObj.getCourseYearId());
        prefsEditor.putString("StudentGUID", studentObj.getStudentGuid());
        prefsEditor.putString("BranchGUID", studentObj.getBranchGuid());
        prefsEditor.putString("LocationNameKey", studentObj.getLocationName());
        prefsEditor.putString("BranchAddressKey", studentObj.getBranchAddress());
        prefsEditor.putString("DobKey", studentObj.getDateOfBirth());
        prefsEditor.putString("GenderKey", studentObj.getGender());
        prefsEditor.putString("Father_name", studentObj.getFatherName());
        prefsEditor.putString("MotherNameKey", studentObj.getMotherName());
        prefsEditor.putString("FatherPhoneKey", studentObj.getFatherPhone());
        prefsEditor.putString("MotherPhoneKey", studentObj.getMotherPhone());
        prefsEditor.putString("FatherEmailKey", studentObj.getFatherEmail());
        prefsEditor.putString("MotherEmailKey", studentObj.getMotherEmail());
        prefsEditor.putString("AddressKey", studentObj.getAddress());
        prefsEditor.putString("BloodGroupKey", studentObj.getBloodGroup());
        prefsEditor.putString("AadharNoKey", studentObj.getAadharNo());

        // isAllMenus is both saved here and used below to choose between the full navigation
        // screen and FeeActivity.
        prefsEditor.putBoolean("IsAllMenusKey", studentObj.isAllMenus());
        prefsEditor.putString("OrgGUID", studentObj.getOrgGuid());

        prefsEditor.putString("FacebookURL", studentObj.getFacebookUrl());
        prefsEditor.putString("LikedInURL", studentObj.getLinkedInUrl());
        prefsEditor.putString("InstagramURL", studentObj.getInstagramUrl());
        prefsEditor.putString("tumblrUrl", studentObj.getTumblrUrl());
        prefsEditor.putString("TwitterURL", studentObj.getTwitterUrl());
        prefsEditor.putString("YouTubeURL", studentObj.getYouTubeUrl());

        prefsEditor.putString("BranchWebsiteUrl", studentObj.getBranchWebsiteUrl());


        // The same student values are stored again under a second set of key names, so both sets
        // hold the chosen student.
        prefsEditor.putString("Parent_address", studentObj.getAddress());
        prefsEditor.putString("Father_name", studentObj.getFatherName());
        prefsEditor.putString("Mother_name", studentObj.getMotherName());
        prefsEditor.putString("Father_phone", studentObj.getFatherPhone());
        prefsEditor.putString("Mother_phone", studentObj.getMotherPhone());
        prefsEditor.putString("Branch_name", studentObj.getBranchName());
        prefsEditor.putString("Father_email_id", studentObj.getFatherEmail());
        prefsEditor.putString("Mother_email_id", studentObj.getMotherEmail());
        prefsEditor.putString("Admission_number", studentObj.getStudentReferencesCode());

        prefsEditor.putString("Aadhar_Number", studentObj.getAadharNo());
        prefsEditor.putString("Date_of_birth", studentObj.getDateOfBirth());
        prefsEditor.putString("Class_group", studentObj.getClassGroupName());
        prefsEditor.putString("Blood_Group", studentObj.getBloodGroup());
        // commit saves synchronously, so the values are stored before startActivity launches the
        // next screen.
        prefsEditor.commit();
        Intent intent = null;
        // A student without all menus always goes to FeeActivity, whatever notification is
        // pending. On that path the pending notification is consumed as well.
        if (studentObj.isAllMenus()) {
            // A blank or whitespace-only type counts as no notification because of the trim, and
            // leads to plain NavigationActivity.
            if (notificationType != null && notificationType.trim().length() > 0) {
                // Matching is case-insensitive and accepts both singular and plural spellings; for
                // example a type of "class diary" matches "Class Diary" and opens
                // NavigationActivity with ToActivity set to "classdiary".
                if (notificationType
                        .equalsIgnoreCase("Announcement")
                        || notificationType
                        .equalsIgnoreCase("Announcements")) {
                    intent = new Intent(getApplicationContext(),
                            NavigationActivity.class);
                    intent.putExtra("ToActivity",
                            "announcements");
                    intent.putExtra("MenuTitle", "");
                } else if (notificationType
                        .equalsIgnoreCase("Diary")
                        || notificationType
                        .equalsIgnoreCase("Class Diary")) {
                    intent = new Intent(getApplicationContext(),
                            NavigationActivity.class);
                    intent.putExtra("ToActivity",
                            "classdiary");
                    intent.putExtra("MenuTitle", "");
                } else if (notificationType
                        .equalsIgnoreCase("Event")
                        || notificationType
                        .equalsIgnoreCase("Events")) {
                    intent = new Intent(getApplicationContext(),
                            NavigationActivity.class);
                    intent.putExtra("ToActivity",
                            "gallery");
                    intent.putExtra("MenuTitle", "");
                } else if (notificationType
                        .equalsIgnoreCase("Message")
                        || notificationType
                        .equalsIgnoreCase("Messages")) {
                    intent = new Intent(getApplicationContext(),
                            NavigationActivity.class);
                    intent.putExtra("ToActivity",
                            "messages");
                    intent.putExtra("MenuTitle", "");
                } else if (notificationType
                        .equalsIgnoreCase("Assignments")
                        || notificationType
                        .equalsIgnoreCase("Assignment")) {
                    intent = new Intent(getApplicationContext(),
                            NavigationActivity.class);
                    intent.putExtra("ToActivity",
                            "assignments");
                    intent.putExtra("MenuTitle", "");
                } else if (notificationType
                        .equalsIgnoreCase("health")) {
                    // The health, transport and conversation branches set no MenuTitle extra,
                    // unlike the first five branches.
                    intent = new Intent(getApplicationContext(),
                            NavigationActivity.class);
                    intent.putExtra("ToActivity",
                            "health");
                } else if (notificationType
                        .equalsIgnoreCase("Transport")) {
                    // Transport alerts open TransportNotificationsActivity directly rather than
                    // going through NavigationActivity.
                    intent = new Intent(getApplicationContext(),
                            TransportNotificationsActivity.class);
                } else if (notificationType
                        .equalsIgnoreCase("StudentConversationAlert")) {
                    intent = new Intent(getApplicationContext(),
                            NavigationActivity.class);
                    intent.putExtra("ToActivity",
                            "conversations");
                } else if (notificationType
                        .equalsIgnoreCase("General")) {
                    intent = new Intent(getApplicationContext(),
                            NotificationsActivity.class);
                } else if (notificationType
                        .equalsIgnoreCase("Student Attendance")
                        || notificationType
                        .equalsIgnoreCase("Attendance")) {
                    // Attendance reuses NotificationsActivity and is marked by the attendance
                    // extra set to 1, while "General" opens the same activity without that extra.
                    intent = new Intent(getApplicationContext(),
                            NotificationsActivity.class);
                    intent.putExtra("attendance", 1);
                } else {
                    // Any other non-blank type opens NavigationActivity with no target extra, and
                    // the notification is still cleared below.
                    intent = new Intent(ProfileActivity.this, NavigationActivity.class);
                }
                // The notification is consumed once it has been opened
                notificationType = null;
            } else {
                intent = new Intent(ProfileActivity.this, NavigationActivity.class);
            }
        } else {
            intent = new Intent(ProfileActivity.this, FeeActivity.class);
            notificationType = null;
        }
        // setFlags replaces any flags set earlier on the intent, so REORDER_TO_FRONT has to be
        // added with addFlags after it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The isShowing check stops repeated back presses from calling show on a dialog that is
     * already visible.
     */
    public final void showCloseAppDialog() {
        if (closeAppDialog != null && !closeAppDialog.isShowing()) {
            closeAppDialog.show();
        }
    }

    /**
     * super is not called, so back never finishes this activity by itself; it only raises the exit
     * dialog built in setupViews.
     */
    @Override
    public void onBackPressed() {
        showCloseAppDialog();
    }

    /**
     * Only the OK view of alertDialog is wired here. Pressing it while the dialog is up dismisses
     * it, opens LoginActivity with From set to "FromSplash" and finishes this activity; if the
     * dialog is not showing, the click does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == okAlertView) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                Intent intent = new Intent(ProfileActivity.this,
                        LoginActivity.class);
                intent.putExtra("From", "FromSplash");
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list);
        // currentActivity and callback must be set before any task runs, since LoadSiblingsTask
        // passes both to the adapter.
        currentActivity = ProfileActivity.this;
        callback = this;
        // The editor is created once and reused by openStudent and LoadSiblingsTask for every
        // write.
        prefs = getSharedPreferences("", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Static, so the font from the latest onCreate is shared by all code that reads
        // ProfileActivity.typeface.
        typeface = Typeface
                .createFromAsset(getAssets(), "Roboto-Regular.ttf");

        // The current field value is passed as the default, so a missing key leaves the field
        // null.
        organisationName = prefs.getString("OrganisationNameKey",
                organisationName);
        orgnizationId = prefs.getString("orgnizationIdKey", orgnizationId);
        // The launching intent must carry extras, since getExtras returns null otherwise and the
        // next line would throw; a missing UserId or StudentEnrollmentId key falls back to 0.
        Bundle extras = getIntent().getExtras();
        userId = extras.getInt("UserId", 0);
        studentEnrollmentId = extras.getInt("StudentEnrollmentId", 0);

        // notificationType stays null unless the intent has a "Type" extra; a key that is present
        // with a null value also leaves it null, which openStudent and LanguageTask treat as no
        // notification.
        if (getIntent().hasExtra("Type")) {
            notificationType = extras.getString("Type");
        }
        deviceId = getDeviceId(ProfileActivity.this);
        registerId = prefs.getString("RegisterId", registerId);
        branchLogoUrl = prefs.getString("BranchLogo", branchLogoUrl);
        deviceModel = Build.MODEL;
        deviceManufacturer = Build.MANUFACTURER;
        // A NameNotFoundException leaves versionName and storeUrl as empty strings, because
        // storeUrl is built only after the version lookup succeeds.
        try {
            packageName = getApplicationContext().getPackageName();
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
            storeUrl = "https://play.google.com/store/apps/details?id="
                    + packageName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        deviceInfo = "Android" + "," + deviceManufacturer + "," + deviceModel;
        locationId = prefs.getString("LocationIDKey", locationId);

        // The alert dialog uses its own theme, dims what lies behind it and closes on an outside
        // tap; its OK view is routed to onClick by the listener set below.
        alertDialog = new Dialog(this,R.style.Theme_Dialog);
        WindowManager.LayoutParams wmlp = alertDialog.getWindow()
                .getAttributes();
        wmlp.dimAmount = 5.0f;
        alertDialog.getWindow().setAttributes(wmlp);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.setContentView(R.layout.dialog_alert);
        alertDialog.setCanceledOnTouchOutside(true);

        alertText = (TextView) alertDialog.findViewById(R.id.alert_text);
        okAlertView = (TextView) alertDialog.findViewById(R.id.ok_alert_dialog);
        okAlertView.setOnClickListener(this);

        // setupViews runs last because it reads branchLogoUrl, which is set above.
        setupViews();
    }

    /**
     * The language item starts out visible. LanguageTask hides it later when the server lists
     * fewer than two languages, but only if this method has already run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_account, menu);

        languageMenuItem = menu.findItem(R.id.change_language);
        languageMenuItem.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clearing the static reference drops this activity from it; a task that is still running
     * passes a null currentActivity afterwards.
     */
    @Override
    public void onDestroy() {
        currentActivity = null;
        super.onDestroy();
    }

    /**
     * position indexes directly into students, so the row order in the adapter has to match that
     * list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        StudentInfo item = students.get(position);
        openStudent(item);
    }

    /**
     * Both known items start their screen and then fall through to super, whose result is
     * returned; any other item reaches only super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.action_addaccount:
                intent = new Intent(getApplicationContext(), AddSiblingsActivity.class);
                startActivity(intent);
                break;
            case R.id.change_language:
                intent = new Intent(getApplicationContext(), ChangeLanguageActivity.class);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the spinner while the activity is not in front; a task that finishes later checks
     * isShowing before dismissing it.
     */
    @Override
    public void onPause() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Logs a PAGE_SIBLING_LIST analytics event with the stored user name, then reloads the sibling
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        // An empty string is logged when no user name has been saved.
        String username = prefs.getString("usernamekey", "");
        Bundle params = new Bundle();
        params.putString("user_name", username);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("PAGE_SIBLING_LIST", params);
        loadSiblings();

    }

    /**
     * An {@link AsyncTask} class to load student siblings in asynchronous
     * thread.
     * <p/>
     * <p/>
     * Please refer {@link WebService#getSiblingAccounts(Context, int, int)} for more
     * information on web service parameters and response objects.
     */


    public class LoadSiblingsTask extends AsyncTask<String, String, String> {

        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
         * main thread after doInBackground returns.
         */
        public SoapObject response;

        /**
         * Asks for the siblings of the main enrollment id stored in preferences (0 when none is
         * saved) together with the userId field from the intent; any exception leaves response
         * null.
         */
        @Override
        public String doInBackground(String... strings) {
            try {
                int mainStudentEnrollmentId = prefs.getInt(
                        "MainStudentEnrollmentId", 0);
                response = WebService.getSiblingAccounts(
                        getApplicationContext(), mainStudentEnrollmentId,
                        userId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
            try {
                // A null response covers both a failed call and an exception in doInBackground.
                // As in LanguageTask, it shows the error dialog.
                if (response != null) {
                    if (response.getProperty("Get_Student_SiblingAccountsResult") != null) {
                        String data = response.getProperty("Get_Student_SiblingAccountsResult").toString();
                        try {
                            // The result property holds a JSON array in text form, and each
                            // element becomes one StudentInfo.
                            JSONArray array = new JSONArray(data);
                            StudentInfo siblingObj;
                            // The list is cleared only after the text parses as an array, so
                            // unparseable data leaves the previous list in place; an exception
                            // inside the loop leaves the list partly filled and skips the adapter
                            // update.
                            students.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Every field starts as an empty string, or false for isFeeDue, so
                                // a key the server leaves out is stored as empty rather than null.
                                // organisationName here hides the activity field of the same name
                                // inside the loop.
                                String fullName = "";
                                String locationName = "";
                                String organisationName = "";
                                String branchName = "";
                                String branchAddress = "";
                                String sectionName = "";
                                String className = "";
                                String academicYear = "";
                                String enrollmentCode = "";
                                String dob = "";
                                String gender = "";
                                String fatherName = "";
                                String motherName = "";
                                String fatherPhone = "";
                                String motherPhone = "";
                                String fatherEmail = "";
                                String motherEmail = "";
                                String studentReferencesCode = "";
                                String classGroupName = "";
                                String address = "";
                                String profilePicPath = "";
                                String branchId = "";

                                // locationId, studentEnrollmentId and userId are local strings
                                // that hide the activity fields of the same names until the loop
                                // body ends.
                                String locationId = "";
                                String studentEnrollmentId = "";
                                String userId = "";
                                String classID = "";
                                String branchSectionID = "";
                                String academicyearId = "";
                                String organizationId = "";
                                String classTeacherName = "";
                                String bloodGroup = "";
                                String aadharNumber = "";
                                String userTypeId = "";
                                String courseId = "";
                                String courseTypeId = "";
                                String courseYearId = "";
                                boolean isFeeDue = false;
                                String studentGuid = "";
                                String branchGuid = "";
                                String orgGuid = "";

                                String facebookUrl = "";
                                String linkedInUrl = "";
                                String instagramUrl = "";
                                String tumblrUrl = "";
                                String twitterUrl = "";
                                String youTubeUrl = "";
                                String branchWebsiteUrl = "";


                                // Each key is read only when present; getString turns numbers and
                                // booleans into their text form, so numeric ids arrive as strings.
                                if (object.has("FullName")) {
                                    fullName = object.getString("FullName");
                                }
                                if (object.has("LocationName")) {
                                    locationName = object.getString("LocationName");
                                }
                                if (object.has("OrganisationName")) {
                                    organisationName = object.getString("OrganisationName");
                                }
                                if (object.has("BranchName")) {
                                    branchName = object.getString("BranchName");
                                }
                                if (object.has("BranchAddress")) {
                                    branchAddress = object.getString("BranchAddress");
                                }
                                if (object.has("Section")) {
                                    sectionName = object.getString("Section");
                                }
                                if (object.has("ClassName")) {
                                    className = object.getString("ClassName");
                                }
                                if (object.has("AcademicYear")) {
                                    academicYear = object.getString("AcademicYear");
                                }
                                if (object.has("StudentEnrollmentCode")) {
                                    enrollmentCode = object.getString("StudentEnrollmentCode");
                                }
                                if (object.has("DateOfBirth")) {
                                    dob = object.getString("DateOfBirth");
                                }
                                if (object.has("Gender")) {
                                    gender = object.getString("Gender");
                                }
                                if (object.has("FatherName")) {
                                    fatherName = object.getString("FatherName");
                                }
                                if (object.has("MotherName")) {
                                    motherName = object.getString("MotherName");
                                }
                                if (object.has("FatherPhone")) {
                                    fatherPhone = object.getString("FatherPhone");
                                }
                                if (object.has("FatherEmailID")) {
                                    fatherEmail = object.getString("FatherEmailID");
                                }
                                if (object.has("MotherPhone")) {
                                    motherPhone = object.getString("MotherPhone");
                                }
                                if (object.has("MotherEmailID")) {
                                    motherEmail = object.getString("MotherEmailID");
                                }
                                if (object.has("StudentReferencesCode")) {
                                    studentReferencesCode = object.getString("StudentReferencesCode");
                                }
                                if (object.has("ClassGroupName")) {
                                    classGroupName = object.getString("ClassGroupName");
                                }
                                if (object.has("Address")) {
                                    address = object.getString("Address");
                                }
                                if (object.has("PhotoUpload")) {
                                    profilePicPath = object.getString("PhotoUpload");
                                }
                                if (object.has("BranchID")) {
                                    branchId = object.getString("BranchID");
                                }
                                // Worked example of the path cleanup: "~/Photos\s1.jpg" loses the
                                // tilde and becomes "/Photos\s1.jpg", then each backslash becomes
                                // two forward slashes, giving "/Photos//s1.jpg".
                                profilePicPath = profilePicPath.replace("~", "");
                                profilePicPath = profilePicPath.replace("\\", "//");
                                if (object.has("StudentEnrollmentId")) {
                                    studentEnrollmentId = object.getString("StudentEnrollmentId");
                                }
                                if (object.has("UserID")) {
                                    userId = object.getString("UserID");
                                }
                                if (object.has("ClassID")) {
                                    classID = object.getString("ClassID");
                                }
                                if (object.has("BranchSectionID")) {
                                    branchSectionID = object.getString("BranchSectionID");
                                }
                                if (object.has("AcademicYearID")) {
                                    academicyearId = object.getString("AcademicYearID");
                                }
                                if (object.has("LocationID")) {
                                    locationId = object.getString("LocationID");
                                }
                                if (object.has("OrganisationID")) {
                                    organizationId = object.getString("OrganisationID");
                                }
                                if (object.has("ClassTeacherName")) {
                                    classTeacherName = object.getString("ClassTeacherName");
                                }
                                if (object.has("BloodGroup")) {
                                    bloodGroup = object.getString("BloodGroup");
                                }
                                if (object.has("AadhaarNumber")) {
                                    aadharNumber = object.getString("AadhaarNumber");
                                }
                                if (object.has("UserTypeID")) {
                                    userTypeId = object.getString("UserTypeID");
                                }
                                if (object.has("CourseID")) {
                                    courseId = object.getString("CourseID");
                                }

                                if (object.has("CourseTypeID")) {
                                    courseTypeId = object.getString("CourseTypeID");
                                }

                                if (object.has("CourseYearID")) {
                                    courseYearId = object.getString("CourseYearID");
                                }

                                // getBoolean accepts a JSON boolean or the text "true" or "false"
                                // in any case; any other value throws, and the inner catch turns
                                // that into the error dialog.
                                if (object.has("IsFeeDue")) {
                                    isFeeDue = object.getBoolean("IsFeeDue");
                                }

                                if (object.has("StudentGUID")) {
                                    studentGuid = object.getString("StudentGUID");
                                }

                                if (object.has("BranchGUID")) {
                                    branchGuid = object.getString("BranchGUID");
                                }
                                if (object.has("OrgGUID")) {
                                    orgGuid = object.getString("OrgGUID");
                                }

                                if (object.has("FacebookURL")) {
                                    facebookUrl = object.getString("FacebookURL");
                                }
                                if (object.has("LikedInURL")) {
                                    linkedInUrl = object.getString("LikedInURL");
                                }
                                if (object.has("InstagramURL")) {
                                    instagramUrl = object.getString("InstagramURL");
                                }
                                if (object.has("tumblrUrl")) {
                                    tumblrUrl = object.getString("tumblrUrl");
                                }
                                if (object.has("TwitterURL")) {
                                    twitterUrl = object.getString("TwitterURL");
                                }
                                if (object.has("YouTubeURL")) {
                                    youTubeUrl = object.getString("YouTubeURL");
                                }
                                if (object.has("BranchWebsiteURL")) {
                                    branchWebsiteUrl = object.getString("BranchWebsiteURL");
                                }

                                // A new object is created for each element, so each row of the
                                // list owns its own StudentInfo.
                                siblingObj = new StudentInfo();

                                siblingObj.setName(fullName);
                                siblingObj.setLocationName(locationName);
                                siblingObj.setLocId(locationId);
                                siblingObj.setOrganisationName(organisationName);
                                siblingObj.setOrgnizationId(organizationId);
                                siblingObj.setBranchName(branchName);
                                siblingObj.setBranchId(branchId);
                                siblingObj.setBranchAddress(branchAddress);
                                siblingObj.setSectionName(sectionName);
                                siblingObj.setClassName(className);
                                siblingObj.setAcademicYear(academicYear);
                                siblingObj.setEnrollmentCode(enrollmentCode);
                                siblingObj.setDateOfBirth(dob);
                                siblingObj.setGender(gender);
                                siblingObj.setFatherName(fatherName);
                                siblingObj.setMotherName(motherName);
                                siblingObj.setFatherPhone(fatherPhone);
                                siblingObj.setMotherPhone(motherPhone);
                                siblingObj.setFatherEmail(fatherEmail);
                                siblingObj.setMotherEmail(motherEmail);
                                siblingObj.setStudentReferencesCode(studentReferencesCode);
                                siblingObj.setClassGroupName(classGroupName);
                                siblingObj.setAddress(address);
                                siblingObj.setProfilePicPath(profilePicPath);

                                siblingObj.setAcademicYearId(academicyearId);
                                siblingObj.setClassId(classID);
                                siblingObj.setBranchSectionId(branchSectionID);
                                siblingObj.setStudentEnrollmentId(studentEnrollmentId);
                                siblingObj.setUserId(userId);
                                siblingObj.setClassTeacherName(classTeacherName);
                                siblingObj.setBloodGroup(bloodGroup);
                                siblingObj.setAadharNo(aadharNumber);
                                siblingObj.setUserTypeId(userTypeId);
                                siblingObj.setCourseId(courseId);
                                siblingObj.setCourseTypeId(courseTypeId);
                                siblingObj.setCourseYearId(courseYearId);
                                siblingObj.setFeeDue(isFeeDue);
                                siblingObj.setStudentGuid(studentGuid);
                                siblingObj.setBranchGuid(branchGuid);
                                siblingObj.setOrgGuid(orgGuid);

                                siblingObj.setFacebookUrl(facebookUrl);
                                siblingObj.setLinkedInUrl(linkedInUrl);
                                siblingObj.setInstagramUrl(instagramUrl);
                                siblingObj.setTumblrUrl(tumblrUrl);
                                siblingObj.setTwitterUrl(twitterUrl);
                                siblingObj.setYouTubeUrl(youTubeUrl);

                                siblingObj.setBranchWebsiteUrl(branchWebsiteUrl);

                                students.add(siblingObj);
                            }
                            // An empty array sets no adapter, writes no SiblingCount and ends the
                            // chain here, so the language menu and any pending notification are
                            // not processed.
                            if (students != null && students.size() > 0) {
                                // studentEnrollmentId here is the activity's int field, since the
                                // loop's local string of that name is out of scope; the adapter
                                // receives it along with this activity as the remove callback.
                                SiblingAdapter siblingAdapter = new SiblingAdapter(
                                        getApplicationContext(),
                                        currentActivity,
                                        students, callback, studentEnrollmentId);
                                profileList.setAdapter(siblingAdapter);
                                // Saves how many profiles the account has, for example 3 for a
                                // three-element array.
                                prefsEditor.putInt("SiblingCount",students.size());
                                prefsEditor.commit();
                                // Languages are loaded only after a non-empty list has been built,
                                // which lets LanguageTask pick a student by index.
                                loadLanguages();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtils.showError(currentActivity);
                        }
                    } else {
                        // The call returned, but without the result property; the spinner is
                        // already gone and the error dialog is shown.
                        DialogUtils.showError(currentActivity);
                    }
                } else {
                    DialogUtils.showError(currentActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showError(currentActivity);
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the spinner stays up for the whole
         * request unless onPause hides it first.
         */
        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

    }

    /**
     * An {@link AsyncTask} class to remove student siblings in asynchronous
     * thread.
     * <p/>
     * <p/>
     * Please refer {@link WebService#removeSiblingAccount(Context, int, int)}
     * for more information on web service parameters and response objects.
     */

    public class RemoveSiblingTask extends AsyncTask<String, String, String> {

        public SoapObject response;
        /**
         * The enrollment id to remove is fixed when the task is built, so each removal needs its
         * own task instance.
         */
        public int targetId;

        public RemoveSiblingTask(int targetEnrollmentId) {
            targetId = targetEnrollmentId;
        }

        /**
         * Sends the main enrollment id from preferences (0 when none is saved) and the target id;
         * any exception leaves response null.
         */
        @Override
        public String doInBackground(String... strings) {
            try {
                int mainStudentEnrollmentId = prefs.getInt(
                        "MainStudentEnrollmentId", 0);
                response = WebService.removeSiblingAccount(
                        getApplicationContext(), mainStudentEnrollmentId,
                        targetId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
            try {
                // When response is null, this method only dismisses the spinner and shows no
                // dialog.
                if (response != null) {
                    // The server's result text is shown unchanged in a non-cancelable dialog, so
                    // the user has to press OK, which is handled by an OkClickListener built with
                    // this task.
                    if (response.getProperty("Remove_Student_SiblingAccountResult") != null) {
                        String responseText = response.getProperty("Remove_Student_SiblingAccountResult").toString();
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                                ProfileActivity.this);
                        alertBuilder.setMessage(responseText);
                        alertBuilder.setPositiveButton("OK",
                                new OkClickListener(this));
                        alertBuilder.setCancelable(false);
                        // This local hides the activity's alertDialog field, so the login-redirect
                        // dialog is left untouched.
                        Dialog alertDialog = alertBuilder.create();
                        alertDialog.show();

                    } else {
                        DialogUtils.showError(currentActivity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showError(currentActivity);
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

    }

    /**
     * Fetches the languages available for the main enrollment. When they arrive, it shows or hides
     * the language menu item and opens the student for any pending notification.
     */
    public class LanguageTask extends AsyncTask<String, String, String> {

        public SoapObject response;
        /**
         * Filled from preferences in doInBackground; it stays 0 when no main enrollment id has
         * been saved.
         */
        public int mainEnrollmentId = 0;

        /**
         * Started from LoadSiblingsTask.onPostExecute after that task has dismissed the spinner,
         * so the spinner is shown again for this request.
         */
        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Any exception leaves response null, and onPostExecute turns that into the error dialog.
         */
        @Override
        public String doInBackground(String... strings) {
            try {
                mainEnrollmentId = prefs.getInt("MainStudentEnrollmentId", 0);
                response = WebService.getLanguages(getApplicationContext(), mainEnrollmentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
            try {
                if (response != null) {
                    if (response.getProperty("Get_LanguagesResult") != null) {
                        String languages = response.getProperty("Get_LanguagesResult").toString();
                        ArrayList<?> languageTokens;
                        Gson gson = new Gson();
                        // The Type from LanguageListToken tells Gson which list type to build from
                        // the JSON text.
                        Type type = new LanguageListToken(this).getType();

                        languageTokens = gson.fromJson(languages, type);
                        if (languageMenuItem != null) {
                            // A list of two languages shows the item; a one-element list, an empty
                            // list or a JSON null (for which Gson returns null) hides it.
                            if (languageTokens != null && languageTokens.size() > 1) {
                                languageMenuItem.setVisible(true);
                            } else {
                                languageMenuItem.setVisible(false);
                            }
                        }
                        // This check is reached only after the siblings have loaded, because
                        // LoadSiblingsTask starts this task on success. openStudent clears a
                        // pending notificationType, so a later language reload does not reopen the
                        // same notification.
                        if (notificationType != null) {
                            // The loop keeps the last match, and position stays 0 when no
                            // student's id equals the intent's studentEnrollmentId, so the first
                            // student is opened. For example, ids "12", "15" and "20" with
                            // studentEnrollmentId 15 give position 1; with 99 they give position
                            // 0.
                            int position = 0;
                            for (int i = 0; i < students.size(); i++) {
                                // The int field is turned into text and compared, ignoring case,
                                // with the string id that came from the server.
                                if (students.get(i).getStudentEnrollmentId().equalsIgnoreCase(String.valueOf(studentEnrollmentId))) {
                                    position = i;
                                }
                            }
                            // If students is empty at this point, get(0) throws and the outer
                            // catch shows the error dialog.
                            StudentInfo item = students.get(position);
                            openStudent(item);
                        }
                    } else {
                        DialogUtils.showError(currentActivity);
                    }
                } else {
                    // As in the sibling task, a null response shows the error dialog.
                    DialogUtils.showError(currentActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showError(currentActivity);
            }
        }
    }
}
