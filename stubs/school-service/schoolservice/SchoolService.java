/*
 * Stand-in for the school's SOAP web service (SchoolAppService.asmx), which can't be had here:
 * a small HTTP server on this machine answering SOAP 1.1 for the five methods the app calls,
 * computed from a data file of branches, parents, students and languages (school-data.json).
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=schoolservice.SchoolService
 */
package schoolservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SchoolService {

    /** The port of the app's service_url. */
    public static final int PORT = 8089;
    public static final Path SAMPLE_DATA = Path.of("stubs/school-service/school-data.json");

    private final JsonObject data;
    private final HttpServer server;

    private SchoolService(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/SchoolAppService.asmx", this::handle);
        server.start();
    }

    /** Starts the service with the data file freshly read. */
    public static SchoolService start(int port, Path dataFile) throws IOException {
        return new SchoolService(port, dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(PORT, args.length > 0 ? Path.of(args[0]) : SAMPLE_DATA);
        System.out.println("School web service stand-in on http://localhost:" + PORT + "/SchoolAppService.asmx");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            Element request = next(body.getFirstChild());
            Map<String, String> params = new HashMap<>();
            for (Element p = next(request.getFirstChild()); p != null; p = next(p.getNextSibling())) {
                params.put(p.getLocalName(), p.getTextContent());
            }
            String method = request.getLocalName();
            String result;
            synchronized (this) {
                result = answer(method, params);
            }
            answer = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + e
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + answer
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element next(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private String answer(String method, Map<String, String> params) {
        switch (method) {
            case "Get_Branches_Login":
                return branches().toString();
            case "CHK_Parentlogin_Latest_Branch":
                return login(params).toString();
            case "Get_Student_SiblingAccounts":
                return siblings(Integer.parseInt(params.get("MainStudentEnrollmentID")),
                        Integer.parseInt(params.get("UserID"))).toString();
            case "Remove_Student_SiblingAccount":
                return removeSibling(Integer.parseInt(params.get("MainStudentEnrollmentID")),
                        Integer.parseInt(params.get("StudentEnrollmentID")));
            case "Get_Languages":
                return languages(Integer.parseInt(params.get("MainStudentEnrollmentID"))).toString();
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private JsonArray branches() {
        JsonArray list = new JsonArray();
        for (JsonElement branch : data.getAsJsonArray("branches")) {
            JsonObject item = new JsonObject();
            item.add("id", branch.getAsJsonObject().get("BranchID"));
            item.add("name", branch.getAsJsonObject().get("BranchName"));
            list.add(item);
        }
        return list;
    }

    private JsonObject login(Map<String, String> params) {
        JsonObject result = new JsonObject();
        if (isOlder(params.get("VersionName"), data.get("currentVersion").getAsString())) {
            result.addProperty("Status", -1);
            result.addProperty("Message", "A newer version of the app is available.");
            return result;
        }
        for (JsonElement element : data.getAsJsonArray("parents")) {
            JsonObject parent = element.getAsJsonObject();
            if (parent.get("userName").getAsString().equals(params.get("UserName"))
                    && parent.get("password").getAsString().equals(params.get("Password"))
                    && parent.get("branchId").getAsString().equals(params.get("BranchID"))) {
                int mainStudent = parent.getAsJsonArray("students").get(0).getAsInt();
                JsonObject account = merge(branch(parent.get("branchId").getAsInt()), parent.getAsJsonObject("account"));
                account.addProperty("StudentEnrollmentID", mainStudent);
                result.addProperty("Status", 1);
                result.addProperty("Message", account.toString());
                return result;
            }
        }
        result.addProperty("Status", 0);
        result.addProperty("Message", "Invalid Username or Password for this branch.");
        return result;
    }

    private JsonArray siblings(int mainStudent, int userId) {
        JsonArray list = new JsonArray();
        JsonObject parent = parentOf(mainStudent);
        if (parent != null && parent.getAsJsonObject("account").get("UserID").getAsInt() == userId) {
            for (JsonElement id : parent.getAsJsonArray("students")) {
                JsonObject student = student(id.getAsInt());
                list.add(merge(branch(student.get("BranchID").getAsInt()), parent.getAsJsonObject("account"), student));
            }
        }
        return list;
    }

    private String removeSibling(int mainStudent, int enrollmentId) {
        JsonObject parent = parentOf(mainStudent);
        if (mainStudent == enrollmentId) {
            return "The signed-in student's account cannot be removed.";
        }
        if (parent == null || !parent.getAsJsonArray("students").remove(new JsonPrimitive(enrollmentId))) {
            return "No such sibling account.";
        }
        return "Sibling account removed successfully.";
    }

    private JsonArray languages(int mainStudent) {
        JsonObject student = student(mainStudent);
        return student == null ? new JsonArray() : branch(student.get("BranchID").getAsInt()).getAsJsonArray("languages");
    }

    private JsonObject parentOf(int mainStudent) {
        for (JsonElement parent : data.getAsJsonArray("parents")) {
            if (parent.getAsJsonObject().getAsJsonArray("students").get(0).getAsInt() == mainStudent) {
                return parent.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject student(int enrollmentId) {
        return find("students", "StudentEnrollmentId", enrollmentId);
    }

    private JsonObject branch(int branchId) {
        return find("branches", "BranchID", branchId);
    }

    private JsonObject find(String list, String key, int id) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(key).getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** One object with the fields of all, later ones winning; lists are left out. */
    private static JsonObject merge(JsonObject... parts) {
        JsonObject merged = new JsonObject();
        for (JsonObject part : parts) {
            for (Map.Entry<String, JsonElement> field : part.entrySet()) {
                if (!field.getValue().isJsonArray()) {
                    merged.add(field.getKey(), field.getValue());
                }
            }
        }
        return merged;
    }

    private static boolean isOlder(String version, String current) {
        String[] a = version.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
