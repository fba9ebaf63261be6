/*
 * Posts a MAC value to the server's api/Ping endpoint on a background AsyncTask. Ping returns at
 * once and never reads the reply.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.message.BasicNameValuePair;

import ir.dorrora.android.Service.CustomHttpClient;
import ir.dorrora.android.smartpos.MyApplication;

import java.util.ArrayList;

public class PingContoller {

    Context context;
    String url = "api/Ping";

    public PingContoller(Context c) {
        this.context = c;
    }

    public void Ping(String mac) {
        new PingTask().execute(new String[]{url, mac});
    }

    class PingTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            String resoult = null;
            try {
                ArrayList params = new ArrayList<>();
                // The value is sent as a single form parameter named "mac". Errors are only
                // logged, and the result string goes nowhere because Ping keeps no reference to
                // the task.
                params.add(new BasicNameValuePair("mac", param[1]));
                resoult = CustomHttpClient.get_Instance().executeHttpPost(MyApplication.getInstance().HostName + param[0], params);
            } catch (Exception ex) {
                Log.e("Ping", ex.getMessage());
            }
            return resoult;
        }
    }

}
