/*
 * The host that runs the app here, in place of a device: Robolectric starts the launcher, the
 * app runs against the school web service stand-in (started here when none is up) and the
 * screen it reaches is printed. With -Dbranch, -Duser and -Dpassword it also signs in.
 * Run: mvn -q test -Dtest=AppHost [-Dbranch=1 -Duser=anita -Dpassword=anita123]
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalbenia.meridian.TestSupport;
import com.dalbenia.meridian.activity.LoginActivity;
import com.dalbenia.meridian.activity.ProfileActivity;
import com.dalbenia.meridian.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;

import schoolservice.SchoolService;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws IOException {
        SchoolService service = null;
        try {
            service = SchoolService.start(SchoolService.PORT, SchoolService.SAMPLE_DATA);
        } catch (BindException alreadyUp) {
            System.out.println("Using the web service already running on port " + SchoolService.PORT);
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent loginIntent = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = TestSupport.startLogin(loginIntent.getStringExtra("From"));
        print(login);
        if (System.getProperty("user") != null) {
            TestSupport.submitLogin(login, Integer.parseInt(System.getProperty("branch", "1")),
                    System.getProperty("user"), System.getProperty("password", ""));
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next == null) {
                Dialog shown = ShadowDialog.getLatestDialog();
                System.out.println("Login answered: " + (login.alertDialog.isShowing() ? login.alertText.getText()
                        : shown instanceof AlertDialog && shown.isShowing() ? TestSupport.message(shown)
                        : ShadowToast.getTextOfLatestToast()));
            } else if (next.getComponent().getClassName().equals(ProfileActivity.class.getName())) {
                ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
                TestSupport.waitFor(() -> !profile.progressDialog.isShowing());
                print(profile);
            } else {
                System.out.println("Login opened " + next.getComponent().getShortClassName());
            }
        }
        if (service != null) {
            service.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> choices = (AdapterView<?>) view;
            for (int i = 0; i < choices.getCount(); i++) {
                System.out.println("  [choice] " + choices.getItemAtPosition(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  [" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : text.getHint() == null ? "" : "(" + text.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
