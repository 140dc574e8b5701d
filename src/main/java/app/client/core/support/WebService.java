/*
 * Builds one SOAP 1.1 request per remote operation, named after the operation and carrying its
 * parameters as named properties, and sends each one through call. call posts to the address held
 * in the service_url string resource, uses the namespace followed by the operation name as the
 * SOAPAction, and returns the response body. Every method blocks on the network and passes on
 * whatever the transport throws, so on Android it must run off the main thread, where network
 * access is refused.
 */
package app.client.core.support;

import android.content.Context;

import com.dalbenia.meridian.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls of the school's SOAP web service (address: R.string.service_url). Each returns the
 * answer's body, whose property "&lt;Method&gt;Result" holds the service's text.
 */
public class WebService
{

    /**
     * Serves both as the request namespace and, with the operation name appended, as the
     * SOAPAction, so Get_Languages gets the namespace followed by "Get_Languages".
     */
    public static final String NAMESPACE = "http://tempuri.org/";

    public static SoapObject getBranches(Context context) throws Exception
    {
        return call(context, new SoapObject(NAMESPACE, "Get_Branches_Login"));
    }

    /**
     * Sends the sign-in details along with device and app details, each under the property name
     * the service expects, and the branch id goes as an int.
     */
    public static SoapObject login(Context context, String userName, String password, String deviceId,
                                   String registerId, String deviceInfo, String versionName,
                                   String packageName, int branchId) throws Exception
    {
        SoapObject request = new SoapObject(NAMESPACE, "CHK_Parentlogin_Latest_Branch");
        request.addProperty("UserName", userName);
        request.addProperty("Password", password);
        request.addProperty("DeviceID", deviceId);
        request.addProperty("RegisterID", registerId);
        request.addProperty("DeviceInfo", deviceInfo);
        request.addProperty("VersionName", versionName);
        request.addProperty("PackageName", packageName);
        request.addProperty("BranchID", branchId);
        return call(context, request);
    }

    /**
     * Identifies the main student and the user whose linked students are wanted.
     */
    public static SoapObject getSiblingAccounts(Context context, int mainEnrollmentId, int userId)
            throws Exception
    {
        SoapObject request = new SoapObject(NAMESPACE, "Get_Student_SiblingAccounts");
        request.addProperty("MainStudentEnrollmentID", mainEnrollmentId);
        request.addProperty("UserID", userId);
        return call(context, request);
    }

    /**
     * Names the main student and the linked student to be removed.
     */
    public static SoapObject removeSiblingAccount(Context context, int mainEnrollmentId, int enrollmentId)
            throws Exception
    {
        SoapObject request = new SoapObject(NAMESPACE, "Remove_Student_SiblingAccount");
        request.addProperty("MainStudentEnrollmentID", mainEnrollmentId);
        request.addProperty("StudentEnrollmentID", enrollmentId);
        return call(context, request);
    }

    public static SoapObject getLanguages(Context context, int mainEnrollmentId) throws Exception
    {
        SoapObject request = new SoapObject(NAMESPACE, "Get_Languages");
        request.addProperty("MainStudentEnrollmentID", mainEnrollmentId);
        return call(context, request);
    }

    /**
     * The single path for every request, so the envelope version, address and action format are
     * decided here for all operations.
     */
    private static SoapObject call(Context context, SoapObject request) throws Exception
    {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // A fresh transport is made per call, and the address is read from resources each time.
        HttpTransportSE transport = new HttpTransportSE(context.getString(R.string.service_url));
        // request.name is the operation name given to the SoapObject constructor, which keeps the
        // action in step with the body.
        transport.call(NAMESPACE + request.name, envelope);
        // The cast expects the response body to be a SoapObject.
        return (SoapObject) envelope.bodyIn;
    }
}
