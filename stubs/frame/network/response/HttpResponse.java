// Stand-in for the app framework's HttpResponse: the answer's body as JSON.
package frame.network.response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    private final String body;

    public HttpResponse(String body) {
        this.body = body;
    }

    public JSONObject getJsonBody() {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
