// Stand-in for the Facebook SDK 3 Graph requests; Facebook's servers can't be had here. The stand-in Graph is a JSON
// object read from the file that the system property facebook.graph names (none: empty), keyed by graph path
// without its leading '/'. GET answers the object at a path; POST adds one with a new id to the path's "data".
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private static String graphFile;
    private static JSONObject graph;
    private static int posts;

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, response -> callback.onCompleted(
                response.getGraphObject() == null ? null : new GraphUser(response.getGraphObject().getInnerJSONObject()),
                response));
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, response -> {
            List<GraphUser> users = null;
            if (response.getGraphObject() != null) {
                users = new ArrayList<>();
                JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) users.add(new GraphUser(data.optJSONObject(i)));
            }
            callback.onCompleted(users, response);
        });
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }

    public Response executeAndWait() {
        Response response;
        try {
            response = answer();
        } catch (JSONException e) {
            response = new Response(null, new FacebookRequestError(e.toString()));
        }
        Log.d("FacebookGraph", httpMethod + " /" + graphPath + " " + response);
        if (callback != null) callback.onCompleted(response);
        return response;
    }

    private Response answer() throws JSONException {
        // Without an open session this fails locally, while the SDK would send the request anyway
        // and report the server's error.
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("An open session is required."));
        }
        JSONObject graph = graph();
        if (httpMethod == HttpMethod.GET) {
            JSONObject object = graph.optJSONObject(graphPath);
            if (object == null) return new Response(null, new FacebookRequestError("Unknown path /" + graphPath));
            return new Response(new GraphObject(object), null);
        }
        JSONObject me = graph.optJSONObject("me");
        // Ids are made up here from me's id and one static counter, while Facebook's server
        // assigns them for the SDK.
        String id = (me == null ? "0" : me.optString("id")) + "_" + (++posts);
        JSONObject posted = new JSONObject().put("id", id);
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            // A bitmap is kept only as its size, such as 640x480, and nothing is uploaded.
            posted.put(key, value instanceof Bitmap
                    ? ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight() : JSONObject.wrap(value));
        }
        data(graph, graphPath).put(posted);
        if (graphPath.equals("me/scores")) {
            JSONArray scores = data(graph, session.applicationId + "/scores");
            for (int i = scores.length() - 1; i >= 0; i--) {
                JSONObject user = scores.getJSONObject(i).optJSONObject("user");
                if (me != null && user != null && me.optString("id").equals(user.optString("id"))) scores.remove(i);
            }
            scores.put(new JSONObject().put("user", me).put("score", parameters.get("score")));
        }
        return new Response(new GraphObject(new JSONObject().put("id", id)), null);
    }

    private static JSONArray data(JSONObject graph, String path) throws JSONException {
        JSONObject object = graph.optJSONObject(path);
        if (object == null) graph.put(path, object = new JSONObject());
        JSONArray data = object.optJSONArray("data");
        if (data == null) object.put("data", data = new JSONArray());
        return data;
    }

    private static JSONObject graph() throws JSONException {
        String file = System.getProperty("facebook.graph");
        // Posts live only in this in-memory copy: the file is never written, and naming another
        // file drops them.
        if (graph == null || !Objects.equals(file, graphFile)) {
            try {
                graph = new JSONObject(file == null ? "{}" : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new JSONException(e.toString());
            }
            graphFile = file;
        }
        return graph;
    }
}
