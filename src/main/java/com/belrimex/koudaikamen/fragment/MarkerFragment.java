/*
 * Shows one round avatar for either a send record or an AR record and, when tapped, broadcasts
 * that record to the map activity. newInstance stores both records in the arguments, onCreateView
 * reads them back, and initView picks the image and sets the click handler. In both choices a send
 * record takes priority over an AR record.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrimex.base.BaseActivity;
import com.belrimex.bean.Uars;
import com.belrimex.bean.Usends;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.RoundImageView;
import com.belrimex.util.NoDoubleClickListener;

public class MarkerFragment extends BaseFragment {

    RoundImageView riv;
    String url;
    Usends usends;
    Uars uars;

    public static MarkerFragment newInstance(Usends u_sends,Uars u_ars) {
        MarkerFragment fragment = new MarkerFragment();
        Bundle args = new Bundle();
        args.putSerializable("usends", u_sends);
        args.putSerializable("uars", u_ars);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.marker_f, container, false);
        Bundle args = getArguments();
        if (args != null) {
            usends = (Usends) args.getSerializable("usends");
            uars = (Uars) args.getSerializable("uars");
        }

        initView(v);
        return v;
    }

    void initView(View v) {
        riv = (RoundImageView) v.findViewById(R.id.riv);

        // If both are present the head image wins; if neither is, url stays null and that null is
        // what displayImage receives.
        if(usends!=null){
            url = usends.getHeadImg();
        }else if(uars!=null){
            url = uars.getMod_file();
        }
        imageLoader.displayImage(url, riv, BaseActivity.getOptions(null));
        riv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String type = null;
                if(usends!=null){
                    type = "fb";
                }else if(uars!=null){
                    type = "ar";
                }
                // Type is "fb" for a send record and "ar" for an AR record, and stays null if
                // neither is set.
                sendBroadCast("TreasureHuntMapActivity",type);
            }
        });

    }

    /**
     * action[0] becomes the action and action[1] the type extra. With a single argument, the
     * action and the "marker" extra are already set when action[1] throws; the exception is caught
     * and the intent is still sent without type or records.
     */
    private void sendBroadCast(String... action) {
        Intent intent = new Intent();
        try {
            intent.setAction(action[0]);
            intent.putExtra("marker", "marker");
            intent.putExtra("type", action[1]);
            intent.putExtra("usends", usends);
            intent.putExtra("uars", uars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().sendBroadcast(intent);
    }
}
