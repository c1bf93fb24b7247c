/*
 * Full-screen, transparent dialog with one close button, which finishes the hosting activity
 * rather than only dismissing the dialog. The style is set in onCreate, the close listener is
 * wired in onCreateView, and the window size and background are applied in onStart.
 */
package com.belrimex.koudaikamen.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrimex.koudaikamen.R;

public class NoGoodsDialongFragment extends DialogFragment implements View.OnClickListener {

    private View view;
    private ImageView iv_close_nogoods;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the dialog's content is set, as Android requires
        // for window features.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.dialogfragment_nogoods, container);
        setView(view);
        return view;
    }

    private void setView(View view) {
        iv_close_nogoods = (ImageView) view.findViewById(R.id.iv_close_nogoods);
        iv_close_nogoods.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_nogoods:
                getActivity().finish();
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        // The window is sized to the full display in pixels each time the dialog starts. Dimming
        // is turned off and the background is made transparent so only the layout's own drawing
        // shows.
        params.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        params.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        params.dimAmount = 0.f;
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes(
                (android.view.WindowManager.LayoutParams) params);
    }

}
