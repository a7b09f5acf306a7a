/*
 * Shows the user's server messages from a local database. Both onCreate and pull-to-refresh start
 * AsyncTaskCheckMessages, which fetches messages with the stored credentials and inserts any whose
 * id is not yet stored. It then starts AsyncTaskGetMessages, which queries every stored message
 * into a cursor and binds it to the list. Tapping a row remembers the message id and opens the
 * detail screen with request code 10. On return, isReadMessageAsyncTask reports the message read
 * to the server. A reply of "3" starts AsyncTaskIsMessageReadDB, which updates the local row and
 * reloads the list. The tasks pass results through the activity fields rather than through
 * AsyncTask parameters.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.material.widget.CircularProgress;

import java.util.ArrayList;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.database.DataBase;
import ua.tormero.taxiclient.database.MessagesCursorAdapter;
import ua.tormero.taxiclient.model.ServerMessage;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener
        , SwipeRefreshLayout.OnRefreshListener {

    /**
     * Reassigned on each onCreate; the background tasks read the credentials from it.
     */
    private static SharedPreferences optimalTaxiPreferences;

    private TextView textViewNoResult;
    private ListView listViewMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircularProgress circularProgressMessage; // интерфейсный элемент
    private ArrayList<ServerMessage> messageList;
    private Intent intentDetail;
    private Activity activity;

    /**
     * Reassigned by the sync and read tasks; onDestroy closes whichever instance the field holds
     * at that moment.
     */
    private DataBase dataBase;
    /**
     * Cursor behind the current adapter. Each AsyncTaskGetMessages run replaces it and closes the
     * previous one after the swap.
     */
    private Cursor cursor;
    private MessagesCursorAdapter adapter;

    /**
     * Id of the last tapped message. It is set in onItemClick and read by both read-status tasks
     * after the detail screen returns.
     */
    private String messageReadId;

    /**
     * Server reply to the read report; null is treated as the service being offline.
     */
    private String statusRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messsage);

        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutMessageListScreen
                , R.id.navigationViewMessageListScreen, false);

        activity = this;

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);

        circularProgressMessage = (CircularProgress) findViewById(R.id.circularProgressMessage);

        textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);

        listViewMessage = (ListView) findViewById(R.id.listViewMessage);

        dataBase = new DataBase(getApplicationContext());

        new AsyncTaskCheckMessages().execute();

        listViewMessage.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
                Color.RED,
                Color.GREEN,
                Color.BLUE,
                Color.CYAN);
        swipeRefreshLayout.setOnRefreshListener(this);

        listViewMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh stays enabled when the list has no child views yet, so an empty list can
                // still be pulled to sync.
                boolean enable = true;
                if (listViewMessage != null && listViewMessage.getChildCount() > 0) {
                    // проверяем, самый ли это первый элемент
                    boolean firstItemVisible = listViewMessage.getFirstVisiblePosition() == 0;
                    // проверяем, самое ли это верхнее отображение в списке
                    boolean topOfFirstItemVisible = listViewMessage.getChildAt(0).getTop() == 0;
                    // включаем или отключаем Pull-To-Refresh, если нужно то первое и то второе
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // List positions match cursor rows because the adapter is built on this same cursor; a
        // failed move ignores the tap.
        if (cursor.moveToPosition(i)) {
            messageReadId = cursor.getString(cursor.getColumnIndex("id_message"));
            intentDetail = new Intent(activity, MessageDetailActivity.class);
            intentDetail.putExtra("message_text"
                    , cursor.getString(cursor.getColumnIndex("message_text")));
            // The code 10 is matched in onActivityResult.
            startActivityForResult(intentDetail, 10);
        }
    }

    @Override
    public void onRefresh() {
        new AsyncTaskCheckMessages().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataBase != null) {
            dataBase.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    Log.d("OptimalTaxi", "Screen close onClick button");
                }
                // Runs for any result code, including a plain Back press, so opening a message
                // always reports it read.
                new isReadMessageAsyncTask().execute();
                break;
        }
    }

    //=========================================================================
    private class AsyncTaskCheckMessages extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs off the main thread and leaves its result in messageList for onPostExecute; a
            // null or empty result inserts nothing.
            messageList = JsonClient.getServerMessage(
                    optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""),
                    optimalTaxiPreferences.getString(Constants.USER_ADVERT, ""));

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            if (messageList != null && messageList.size() > 0) {

                for (ServerMessage message : messageList) {
                    dataBase = new DataBase(getApplicationContext());
                    // Checking the id first keeps repeated refreshes from inserting the same
                    // message twice.
                    if (!dataBase.checkIfExist(message.getMessageId())) {
                        dataBase.addNewMessage(message.getMessageId(), message.getMessageType(),
                                message.getMessageText(), message.getMessageDate(), 0);
                    }
                }
                dataBase.close();
            }

            // The reload runs even when the fetch returned nothing, so locally stored messages
            // still appear; the refresh spinner is then stopped.
            new AsyncTaskGetMessages().execute();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private class AsyncTaskGetMessages extends AsyncTask<Void, Void, Void> {

        /**
         * Captured before doInBackground replaces the shared cursor field, so the previous cursor
         * can be closed afterwards.
         */
        private Cursor oldCursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            oldCursor = cursor;
            textViewNoResult.setVisibility(View.GONE);
            listViewMessage.setVisibility(View.GONE);
            // Only the progress indicator is visible while the query runs.
            circularProgressMessage.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            cursor = dataBase.getAllMessage();

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            if (cursor != null) {
                // At least one row binds the adapter and shows the list; zero rows show the
                // no-result text instead.
                if (cursor.getCount() > 0) {
                    adapter = new MessagesCursorAdapter(getApplicationContext(), cursor, 1);
                    listViewMessage.setAdapter(adapter);

                    Animation buttonChangeAnim = AnimationUtils.loadAnimation(activity, R.anim.scale);
                    listViewMessage.startAnimation(buttonChangeAnim);

                    listViewMessage.setVisibility(View.VISIBLE);
                    circularProgressMessage.setVisibility(View.GONE);
                } else {
                    listViewMessage.setVisibility(View.GONE);
                    textViewNoResult.setVisibility(View.VISIBLE);
                    circularProgressMessage.setVisibility(View.GONE);
                }
            }
            // The old cursor is closed only after the new adapter is set, so the list never reads
            // from a closed cursor; it is skipped when the query returned the same object.
            if (oldCursor != null && oldCursor != cursor) {
                oldCursor.close();
            }
        }
    }

    private class AsyncTaskIsMessageReadDB extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Opens a fresh DataBase because the sync task closes its instance after inserting new
            // messages.
            dataBase = new DataBase(getApplicationContext());
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Updates the local row for the message the user just viewed.
            dataBase.isMessageRead(messageReadId);

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            new AsyncTaskGetMessages().execute();
        }
    }

    private class isReadMessageAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Reports the remembered message id to the server using the stored user id and
            // password.
            statusRead = JsonClient.isMessageRead(optimalTaxiPreferences.getString(Constants.USER_ID, ""),
                    optimalTaxiPreferences.getString(Constants.USER_PASSWORD, ""), messageReadId);

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            if (statusRead != null) {
                // Only the reply "3" counts as confirmed. Any other non-null reply does nothing,
                // and null shows the offline toast.
                if (statusRead.equals("3")) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.server_message_is_read),
                            Toast.LENGTH_LONG).show();
                    new AsyncTaskIsMessageReadDB().execute();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.error_service_offline),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
