/*
 * Supplies notification messages. getMessage returns the stored messages sorted by ascending
 * priority, or the built-in string-array messages when none are stored. CheckForUpdate asks the
 * server whether an update exists and, if so, downloads the list and replaces the stored table.
 * Both network calls run in AsyncTasks but are awaited with get(), so CheckForUpdate blocks its
 * calling thread.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Json.JsonHelper;
import ir.dorrora.android.Model.Message;
import ir.dorrora.android.Service.CustomHttpClient;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageController {

    Context context;
    /**
     * Appended to the application's HostName to form the download address.
     */
    String url = "api/Message";
    AbstractDAO abstractDAO;


    public MessageController(Context c) {
        this.context = c;
    }


    public List<Message> getMessage() {
        abstractDAO = new AbstractDAO(context);
        List<Message> items = null;
        try {
            items = (List<Message>) abstractDAO.selectMany(Message.class, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items != null && items.size() > 0) {
            // Priorities are compared by subtraction. For priorities 3 and 1 the result is 2, so
            // the priority-1 message comes first.
            Collections.sort(items, new Comparator<Message>() {
                @Override
                public int compare(final Message object1, final Message object2) {
                    return object1.getPriority() - object2.getPriority();
                }
            });
            return items;
        } else
            return readFromLocalMessage();
    }

    public void CheckForUpdate() {
        try {
            // A failed request yields false from UpdateTask, so nothing is downloaded.
            boolean _isUpdate = new UpdateTask().execute(new String[]{"api/IsHasUpdate"}).get();
            if (_isUpdate)
                getMessageFromServer();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getMessageFromServer() {
        try {
            // Also blocking. A null list from a failed download leaves the stored messages
            // as they are.
            List<Message> items = new MessageTask().execute(new String[]{url}).get();
            if (items != null)
                insertMessageToDb(items);

        } catch (Exception ex) {
            Log.e("sasa", ex.getMessage());
        }
    }

    private void insertMessageToDb(List<Message> items) throws Exception {
        abstractDAO = new AbstractDAO(context);
        // The table is emptied before any insert. If an insert throws, the exception reaches
        // getMessageFromServer and is logged there, and only the rows inserted so far remain.
        abstractDAO.truncated("Message");
        for (Message m : items) {
            abstractDAO.insert(m);
        }
    }

    private List<Message> readFromLocalMessage() {
        List<Message> msgs = new ArrayList<>();
        // Each resource string becomes an enabled message of priority 1. These messages are built
        // on every call and are not saved.
        String[] data = context.getResources().getStringArray(R.array.message_notification);
        for (String string : data) {
            Message msg = new Message();
            msg.setTitle(string);
            msg.setPriority(1);
            msg.setIsEnable(true);
            msgs.add(msg);
        }
        return msgs;
    }


    class UpdateTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... param) {
            boolean isResoult = false;
            try {
                String resoult = CustomHttpClient.get_Instance().executeHttpGet(MyApplication.getInstance().HostName + param[0]);
                // Whitespace is removed so a body such as "true" followed by a newline still
                // parses. parseBoolean gives false for anything except "true", ignoring case.
                resoult = resoult.replaceAll("\\s+", "");
                isResoult = Boolean.parseBoolean(resoult);
                Log.e("Ping", "ex.getMessage()");
            } catch (Exception ex) {
                Log.e("Ping", ex.getMessage());
            }
            return isResoult;
        }
    }

    class MessageTask extends AsyncTask<String, Void, List<Message>> {

        @Override
        protected List<Message> doInBackground(String... param) {
            List<Message> items = null;
            try {
                String resoult = CustomHttpClient.get_Instance().executeHttpGet(MyApplication.getInstance().HostName + param[0]);
                // The TypeToken passes the generic list type to the JSON parser. Any failure
                // leaves items null, which getMessageFromServer treats as no update.
                Type listType = new TypeToken<List<Message>>() {
                }.getType();
                items = JsonHelper.getInstance().<Message>parser(resoult, listType);
            } catch (Exception ex) {
                Log.e("Ping", ex.getMessage());
            }
            return items;
        }
    }

}
