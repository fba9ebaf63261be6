/*
 * Supplies slide entries for a slider and keeps a local "Slider" table in step with a server.
 * GetSlides returns a list built in memory by readFromLocalSlider, which also empties the local
 * table through a second instance's RemoveAll. CheckForUpdate runs UpdateTask against the
 * "/IsHasUpdate" path. When that answers true, getSliderFromServer runs SliderTask, empties the
 * table and inserts each returned slide after saving its image locally. Both tasks prepend the
 * application host name to a relative path, and both are waited on with get(), so the caller's
 * thread blocks until the HTTP call ends.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.AndroidHelper.ImageHelper;
import ir.dorrora.android.Framework.Json.GetJSONObject;
import ir.dorrora.android.Framework.Json.JsonHelper;
import ir.dorrora.android.Framework.Json.JsonReader;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Slider;
import ir.dorrora.android.Service.CustomHttpClient;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This class is for read and manage sliders in local storage
 */
public class SliderController {
    /**
     * Recreated from context by each method that touches the database, so it holds whichever DAO
     * instance was made most recently.
     */
    AbstractDAO abstractDAO;
    /**
     * Relative endpoint: the tasks and GetImageFromServer prepend MyApplication's HostName, and
     * CheckForUpdate appends "/IsHasUpdate" to it.
     */
    String url = "api/Slider";
    private Context context;

    public SliderController(Context _context) {
        this.context = _context;
    }

    /**
     * Makes no network call; the result comes from readFromLocalSlider alone.
     */
    public List<Slider> GetSlides() {
        // Check if there is a http call here
        // currently we dont have
        return readFromLocalSlider();
    }

    /**
     * check for update in slider data
     */
    public void CheckForUpdate() {
        try {
            final UpdateTask task = new UpdateTask();
            boolean result = false;
            // execute(...).get() blocks until doInBackground finishes; a failure inside the task
            // yields false rather than an exception, so nothing is refreshed in that case.
            result = task.execute(url + "/IsHasUpdate").get();
            if (result)
                getSliderFromServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSliderFromServer() {
        try {
            // http get
            final SliderTask task = new SliderTask();
            List<Slider> result = null;
            // A failed request or parse leaves the task's result null, and the early return keeps
            // the existing table untouched.
            result = task.execute(url).get();
            if (result == null)
                return;
            // insert to local db
            abstractDAO = new AbstractDAO(context);
            // The table is emptied only after a non-null list has arrived, so the inserts below
            // replace its whole content; an exception partway through the loop leaves only the
            // slides inserted so far.
            abstractDAO.truncated("Slider");
            for (final Slider slider : result) {
                // check imegeName save in the local memory
                String localImageUrl = ImageHelper.getInstance().SaveImageFromUrl(slider.getImageUrl(), slider.getImageName());
                slider.setImageUrl(localImageUrl);
                abstractDAO.insert(slider);
            }
        } catch (Exception e) {
            Log.e("sasa", e.getMessage());
        }
    }

    /**
     * Remove all record from slider table
     */
    public void RemoveAll() {
        abstractDAO = new AbstractDAO(context);
        try {
            abstractDAO.truncated("Slider");
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert to DB slider
     *
     * @param entity
     * @throws Exception
     */
    public void InsertToDb(Slider entity) throws Exception {
        abstractDAO = new AbstractDAO(context);
        abstractDAO.insert(entity);
    }

    /**
     * Fetches host plus url through getJsonObject; returns null when there is no JSON or its
     * "status" is false, throws when "data" is null, and otherwise maps "data" through
     * JsonReader.getHome.
     */
    private List<Slider> GetImageFromServer() throws Exception {

        List<Slider> sliders = null;
        final String url = MyApplication.getInstance().HostName + this.url;

        final JSONObject jso = getJsonObject(url);

        if ((jso != null) && jso.getBoolean("status")) {

            final JSONObject jsonAdrress = jso.getJSONObject("data");

            if (jsonAdrress != null) {
                sliders = JsonReader.getHome(jsonAdrress);
            } else
                throw new Exception("File not Exist in server");

        }
        return sliders;
    }

    /**
     * Any exception is swallowed and null returned, which GetImageFromServer handles the same way
     * as a false status.
     */
    private JSONObject getJsonObject(String url) {
        JSONObject jso = null;
        try {
            jso = GetJSONObject.getJSONObject(url);
        } catch (final Exception e) {

        }
        return jso;
    }

    /**
     * Builds seven fixed entries with the same description and name and a drawable URI each, after
     * emptying the local table through a fresh controller. The list is declared outside the try,
     * so if anything throws, the catch appends entries from the slider_local_images string array
     * after whatever entries were already added.
     */
    private List<Slider> readFromLocalSlider() {
        // for experimental
        final List<Slider> sliders = new ArrayList<>();
        try {

            final SliderController sliderController = new SliderController(
                    context);
            sliderController.RemoveAll();

            Slider slider = new Slider();
            slider.setDescription("Description");
            slider.setImageName("imageName");
            slider.setImageUrl(Uri.parse("drawable://2131231024").toString());
            sliders.add(slider);

            slider = new Slider();
            slider.setDescription("Description");
            slider.setImageName("imageName");
            slider.setImageUrl(Uri.parse("drawable://2131231022").toString());
            sliders.add(slider);

            slider = new Slider();
            slider.setDescription("Description");
            slider.setImageName("imageName");
            slider.setImageUrl(Uri.parse("drawable://2131231025").toString());
            sliders.add(slider);

            slider = new Slider();
            slider.setDescription("Description");
            slider.setImageName("imageName");
            slider.setImageUrl(Uri.parse("drawable://2131231028").toString());
            sliders.add(slider);

            slider = new Slider();
            slider.setDescription("Description");
            slider.setImageName("imageName");
            slider.setImageUrl(Uri.parse("drawable://2131231023").toString());
            sliders.add(slider);

            slider = new Slider();
            slider.setDescription("Description");
            slider.setImageName("imageName");
            slider.setImageUrl(Uri.parse("drawable://2131231026").toString());
            sliders.add(slider);

            slider = new Slider();
            slider.setDescription("Description");
            slider.setImageName("imageName");
            slider.setImageUrl(Uri.parse("drawable://2131231021").toString());
            sliders.add(slider);

        } catch (final Exception e) {
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "readFromLocalSlider", e);
            try {
                // Fallback entries use the resource strings directly as image URLs, with the name
                // "local" and priority 1; a failure here is only logged and the list built so far
                // is returned.
                String[] localImg = context.getResources().getStringArray(R.array.slider_local_images);
                for (final String url : localImg) {
                    final Slider sl = new Slider();
                    sl.setImageName("local");
                    sl.setPriority(1);
                    sl.setImageUrl(url);
                    sliders.add(sl);
                }
            } catch (final Exception ex) {
                CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "readFromLocalSlider_InnerException ", ex);
            }
        }
        return sliders;
    }

    /**
     * Performs a GET on host plus params[0] and parses the body through JsonHelper with a
     * List<Slider> type token; any exception is logged and null is returned.
     */
    class SliderTask extends AsyncTask<String, Void, List<Slider>> {
        @Override
        protected List<Slider> doInBackground(String... params) {
            List<Slider> result = null;
            String obj = "false";
            try {
                final String host = MyApplication.getInstance().HostName + params[0];
                obj = CustomHttpClient.get_Instance().executeHttpGet(host);
                final JsonHelper jsonHelper = JsonHelper.getInstance();
                result = jsonHelper.parser(obj, new TypeToken<List<Slider>>() {
                }.getType());
            } catch (final Exception ex) {
                Log.e("Ping", ex.getMessage());
            }
            return result;
        }
    }

    /**
     * Reads the GET body as a boolean: whitespace is stripped first, so a body of " true\n"
     * becomes "true" and gives true, while anything else that is not "true" ignoring case (for
     * example "\"true\"") gives false, as does any exception.
     */
    class UpdateTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            String obj = "false";
            try {
                final String host = MyApplication.getInstance().HostName + params[0];
                obj = CustomHttpClient.get_Instance().executeHttpGet(host);
                final String s = obj.replaceAll("\\s+", "");
                result = Boolean.parseBoolean(s);
                Log.e("Ping", "ex.getMessage()");

            } catch (final Exception ex) {
                Log.e("Ping", ex.getMessage());
            }
            return result;
        }
    }
}
