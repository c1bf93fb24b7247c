/*
 * Shows a friend's cards in a vertical gallery with a drawer menu, filtered by store-type names
 * that arrive by broadcast. onCreateView sets up the views, registers a receiver for the action
 * CardFragment and posts the friend/cards request. A successful reply places a CardMenuFragment in
 * the child frame and fills cardList. The gallery is filled only when a broadcast calls
 * getCardList, which filters cardList by name, caches each filtered list with its last gallery
 * position in map, and rebuilds the adapter. An opened drawer closes itself after three seconds.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belrimex.application.BaseConstants;
import com.belrimex.application.MyBroadCast;
import com.belrimex.base.DataResult;
import com.belrimex.bean.CardInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.CustomDrawerLayout;
import com.belrimex.ui.ToastUtils;
import com.belrimex.ui.twowaygallery.InfoAdapter;
import com.belrimex.ui.twowaygallery.TwoWayGallery;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardFragment extends BaseFragment {

    /**
     * The broadcast action the receiver listens for. The handler reads the store_type_name and
     * store_type extras from it.
     */
    public static final String action="CardFragment";
    private TwoWayGallery mGalleryVertical;
    private InfoAdapter cardAdapter;
    private CustomDrawerLayout dl_main;
    private MyBroadCast myBroadCast;
    private String friend_id;
    public static CardFragment newInstance(String friend_id){
        CardFragment cardFragment=new CardFragment();
        Bundle bdl=new Bundle();
        bdl.putString("friend_id",friend_id);
        cardFragment.setArguments(bdl);
        return cardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_card, container, false);
        friend_id=getArguments().getString("friend_id");
        initView(v);
        initBroadCast();
        getCards();

        return v;
    }
    void initBroadCast() {
        // Returns early when a receiver already exists, so a recreated view does not register a
        // second one.
        if (myBroadCast != null) {
            return;
        }
        myBroadCast = new MyBroadCast(new MyBroadCast.OnRefreshInterfaceListener() {
            @Override
            public void OnRefreshInterface(Intent intent) {
                String store_type_name=intent.getStringExtra("store_type_name");
                String store_type=intent.getStringExtra("store_type");
                getCardList(store_type_name,store_type);
            }
        });
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(action);
        getActivity().registerReceiver(myBroadCast, mFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initBroadCast on the same activity.
        getActivity().unregisterReceiver(myBroadCast);
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation mAnimation;
        if (enter) {
            mAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.slide_in_from_left
            );
        } else {
            mAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.slide_out_to_left
            );
        }
        return mAnimation;
    }
    void initView(View v){
        mGalleryVertical=(TwoWayGallery)v.findViewById(R.id.gallery_vertical);
        mGalleryVertical.setAutoCycle(false);
        dl_main=(CustomDrawerLayout)v.findViewById(R.id.dl_main);
        // A transparent scrim leaves the content undarkened while the drawer is open.
        dl_main.setScrimColor(Color.TRANSPARENT);
        dl_main.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                menuCloseTimeCount();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }
    private Runnable menuRunnable=new Runnable() {
        @Override
        public void run() {
            dl_main.closeDrawer(Gravity.LEFT);
        }
    };

    private ArrayList<CardInfo> cardList=new ArrayList<>();

    public void menuCloseTimeCount(){
        // Removing the pending close first restarts the three-second timer, so repeated opens
        // leave only one close pending.
        dl_main.removeCallbacks(menuRunnable);
        dl_main.postDelayed(menuRunnable,3000);
    }
    private void setCardAdapter(ArrayList<CardInfo> cardList){
        // Both callers set cardAdapter to null first, so each filter change builds a new adapter
        // over the list passed in.
        if(cardAdapter==null) {
            cardAdapter=new InfoAdapter(getActivity(), false, cardList, mGalleryVertical,false);
            mGalleryVertical.setAdapter(cardAdapter);
        }else{
            cardAdapter.notifyDataSetChanged();
        }
        try {
            // Restores the saved position for the current name. With no entry the lookup throws;
            // the error is caught and printed.
            mGalleryVertical.setSelection(map.get(store_type_name).position);
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Cache keyed by filter name; each entry keeps that filter's list and its last gallery
     * position.
     */
    HashMap<String, Cards> map=new HashMap<>();
    /**
     * The current filter name; it is empty until the first broadcast arrives.
     */
    String store_type_name="";
    private void getCards(){
        Map<String, String> params=new HashMap<>();
        params.put("token",LoginUtil.getToken());
        params.put("friend_id",friend_id);
        String url=BaseConstants.V_URL+"friend/cards";
        // The loading dialog is shown before the request and dismissed on both the error path and
        // the response path.
        getlDialog().show();
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ArrayList<CardInfo>>>(){
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }
            @Override
            public void onResponse(DataResult<ArrayList<CardInfo>> o) {
                getlDialog().dismiss();
                if(o!=null){
                    String status=o.getStatus();
                    String msg=o.getMsg();
                    // Only status 200 counts as success; any other status shows the message in a
                    // toast.
                    if(status.equals("200")){
                        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
                        // Using replace keeps a single menu fragment under the tag menu if the
                        // request runs again. commitAllowingStateLoss lets the commit go through
                        // even when the reply arrives after state was saved.
                        fragmentTransaction.replace(R.id.frame_fragment,CardMenuFragment.newInstance(1,friend_id), "menu");
                        fragmentTransaction.commitAllowingStateLoss();
                        if(o.getData()!=null) {
                            // Cards replace the full list that the filters read from.
                            cardList.clear();
                            cardList.addAll(o.getData());
                        }
                    }else{
                        ToastUtils.show(msg,status);
                    }
                }
            }
        }, params);
    }

    private ArrayList<CardInfo> filtercardList=new ArrayList<>();


    /**
     * One cache entry for a filter name: a copy of the filtered list and the gallery position to
     * return to.
     */
    class Cards{
        ArrayList<CardInfo> data;
        int position;

        public Cards(ArrayList<CardInfo> data, int position) {
            this.data = data;
            this.position = position;
        }
    }

    public void getCardList(String store_type_name,String store_type){
        // Saves the gallery position under the name being left, before the new name is switched
        // in.
        if(map.get(this.store_type_name)!=null) {
            map.get(this.store_type_name).position=mGalleryVertical.getSelectedItemPosition();
        }
        this.store_type_name = store_type_name;
        if(map.get(store_type_name)==null) {
            filtercardList = new ArrayList<>();
            for (CardInfo c : cardList) {
                // The literal 全部 lets every card through; any other name keeps only cards whose
                // store type name matches it exactly.
                if (this.store_type_name.equals("全部") || c.getStoreTypeName().equals(this.store_type_name))
                    filtercardList.add(c);
            }
            // A clone goes into the cache, so later changes to filtercardList, which the adapter
            // holds, do not alter the cached list.
            map.put(this.store_type_name, new Cards((ArrayList<CardInfo>) filtercardList.clone(), 0));
            cardAdapter=null;
            setCardAdapter(filtercardList);
        }else{
            filtercardList.clear();
            // For example, leaving filter A at item 4 stores 4. On return, A's cached list is
            // copied back, and setCardAdapter selects item 4.
            filtercardList.addAll((ArrayList<CardInfo>)map.get(store_type_name).data.clone());
            cardAdapter=null;
            setCardAdapter(filtercardList);
        }
    }


}
