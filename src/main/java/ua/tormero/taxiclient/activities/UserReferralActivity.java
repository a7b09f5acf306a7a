/*
 * Shows the referral entries held in Constants.REFERRAL_CONSTANT as a list on screen. onCreate
 * pulls the list out of that shared object, keeps it in userReferralList and hands it to the inner
 * adapter. The adapter reads the same field for its row count and for each row's friend phone and
 * points. When REFERRAL_CONSTANT is null, no adapter is attached, so the list stays empty and the
 * scale animation is not played.
 */
package ua.tormero.taxiclient.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.model.UserReferral;

public class UserReferralActivity extends BaseActivity {

    private Activity activity;
    private ListView listViewMyReferral;
    private MyReferralAdapter myReferralAdapter;
    private List<UserReferral> userReferralList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_refferal);
        toolbarBackNewSettings(R.id.toolbar);

        activity = this;
        listViewMyReferral = (ListView) findViewById(R.id.listViewMyReferral);
        if(Constants.REFERRAL_CONSTANT != null){
            userReferralList = Constants.REFERRAL_CONSTANT.getUserReferralList();
            myReferralAdapter = new MyReferralAdapter(activity, R.layout.list_view_referral_item, userReferralList);
            listViewMyReferral.setAdapter(myReferralAdapter);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale);
            listViewMyReferral.startAnimation(animation);
        }
    }


    private class MyReferralAdapter extends ArrayAdapter<UserReferral> {

        private LayoutInflater inflater;
        private View view;
        private TextView textViewFriendName;
        private TextView textViewFriendPoints;


        public MyReferralAdapter(Context context, int textViewResourceId, List<UserReferral> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * The count comes from the outer field rather than the adapter's own list, but both refer
         * to the list passed in onCreate, so rows and count come from one source.
         */
        @Override
        public int getCount() {
            return userReferralList.size();
        }

        /**
         * A fresh row is inflated on every call and convertView is never reused. The inflater,
         * view and text-view fields are overwritten each time, so they only ever hold the last row
         * built. Passing parent with attachToRoot false gives the row the list's layout params
         * without adding it to the list here.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_view_referral_item, parent, false);

            textViewFriendName = (TextView) view.findViewById(R.id.textViewFriendName);
            textViewFriendPoints = (TextView) view.findViewById(R.id.textViewFriendPoints);

            textViewFriendName.setText(userReferralList.get(position).getFriendPhone());
            textViewFriendPoints.setText(userReferralList.get(position).getFriendPoints());

            return view;
        }
    }
}
