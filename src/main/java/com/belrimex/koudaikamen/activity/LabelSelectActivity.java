/*
 * Lets the user move interest labels between two grids: the top grid holds labels not yet chosen
 * and the bottom grid holds chosen ones, with at most eight chosen. When the activity starts,
 * initData fetches the full label list. setAdapter then splits it against the interests saved on
 * the local user profile, depending on the "isfirst" extra. A tap takes a bitmap snapshot of the
 * tapped cell and appends the label to the target adapter while that adapter is hidden. After a
 * short delay the snapshot is animated toward the target grid's last visible cell, and the
 * transfer is completed in the animation's end callback. The isTopEnd flag lets only one move run
 * at a time, and saving returns the bottom list to the caller.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.adapter.GridViewAdapter;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.LabelInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.MyGridView;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class LabelSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
    private MyGridView mgv_top;
    private MyGridView mgv_bottom;
    private ImageView titlebar_back;
    private GridViewAdapter mTopAdapter;
    private Button btn_save;
    private GridViewAdapter mBottomAdapter;
    /**
     * Full label list from the server; the successful response replaces this initial empty list.
     */
    private ArrayList<LabelInfo> mLabelInfos = new ArrayList<>();
    /**
     * Labels offered for selection in the top grid.
     */
    private ArrayList<LabelInfo> mTopLabelInfos = new ArrayList<>();
    /**
     * Selected labels shown in the bottom grid; saveLabel returns this selection through the
     * bottom adapter.
     */
    private ArrayList<LabelInfo> mBottomLabelInfos = new ArrayList<>();
    /**
     * True while no move is running; a tap sets it false, and only onAnimationEnd or a failed
     * start sets it back to true.
     */
    private boolean isTopEnd = true;
    /**
     * Value of the "isfirst" extra; "0" means start from the interests saved on the user profile.
     */
    private String mIsfirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_select);
        initView();
        initData();
    }

    private void initData() {
        // The intent must carry extras and an "isfirst" string, because setAdapter calls equals on
        // this value.
        mIsfirst = getIntent().getExtras().getString("isfirst");
        // On a network error onError does nothing, so neither adapter is created; saveLabel then
        // finishes without setting a result, and every grid tap would reach a null adapter.
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/home/interest", new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<LabelInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<LabelInfo>> response) {
                if (response != null)
                {
                    // Only error code "0" fills the grids; any other code shows the server's
                    // message and leaves the grids empty.
                    if (response.getErrorCode().equals("0"))
                    {
                        mLabelInfos = response.getData();
                        setAdapter();
                    }
                    else
                    {
                        Toast.makeText(LabelSelectActivity.this,response.getErrorMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void setAdapter() {
        // When "0", the bottom grid starts with the saved interests and the top grid gets every
        // fetched label not contained in them, matched by LabelInfo.equals; for example, fetched
        // A,B,C,D with saved B,D gives top A,C and bottom B,D.
        if (mIsfirst.equals("0"))
        {
            mBottomLabelInfos = LocalData.getInstance().getMyUserInfo().getInterests();
            if (mBottomLabelInfos.size()>0)
            {
                // If the saved count equals the fetched count, the top grid stays empty and no
                // labels are compared.
                if (mBottomLabelInfos.size() != mLabelInfos.size())
                {
                    for (LabelInfo labelInfo:mLabelInfos)
                    {
                        if (!mBottomLabelInfos.contains(labelInfo))
                        {
                            mTopLabelInfos.add(labelInfo);
                        }
                    }
                }
            }
            else //从未选过
            {
                // With no saved interests, the top grid shares the fetched list object itself
                // rather than a copy.
                mTopLabelInfos = mLabelInfos;
            }
        }
        else
        {
            // Any value other than "0" puts every fetched label in the top grid and leaves the
            // bottom grid with its initial empty list.
            mTopLabelInfos = mLabelInfos;
        }
        mTopAdapter = new GridViewAdapter(LabelSelectActivity.this, mTopLabelInfos,true);
        mgv_top.setAdapter(mTopAdapter);

        mBottomAdapter = new GridViewAdapter(LabelSelectActivity.this, mBottomLabelInfos,false);
        mgv_bottom.setAdapter(mBottomAdapter);
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        // The title-bar back arrow stores the bottom selection as the result before the screen
        // closes.
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLabel();
                finish();
            }
        });
        mgv_top = (MyGridView) findViewById(R.id.mgv_top);
        mgv_bottom = (MyGridView) findViewById(R.id.mgv_bottom);
        mgv_top.setOnItemClickListener(this);
        mgv_bottom.setOnItemClickListener(this);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        switch (parent.getId())
        {
            case R.id.mgv_top:
                // A count above seven means eight labels are already chosen, so no further label
                // is moved down.
                if (mBottomAdapter.getCount()>7) //最多可以选8
                {
                    Toast.makeText(LabelSelectActivity.this,"最多可以选8个哦!",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Taps that arrive while another move is still animating are ignored.
                    if (isTopEnd)
                    {
                        isTopEnd = false;
                        final ImageView moveImageView = getView(view);
                        if (moveImageView != null) {
                            // The animation starts from the window position of the cell's tv text
                            // view.
                            TextView newTextView = (TextView) view.findViewById(R.id.tv);
                            final int[] startLocation = new int[2];
                            newTextView.getLocationInWindow(startLocation);
                            final LabelInfo labelInfo = ((GridViewAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                            // The bottom adapter is marked invisible before the label is appended;
                            // onAnimationEnd or the catch block restores it, so it stays in that
                            // state for the whole move.
                            mBottomAdapter.setVisible(false);
                            //添加到最后一个
                            mBottomAdapter.addItem(labelInfo);
                            // The 50 ms delay lets the bottom grid lay out the appended item
                            // before its last visible child is measured; if that lookup throws,
                            // the catch block undoes the append.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        int[] endLocation = new int[2];
                                        //获取终点的坐标
                                        mgv_bottom.getChildAt(mgv_bottom.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                        MoveAnim(moveImageView, startLocation , endLocation, labelInfo.getName(), mgv_top,true);
                                        // Records the tapped index in the top adapter;
                                        // mTopAdapter.remove() in onAnimationEnd acts on it after
                                        // the flight finishes.
                                        mTopAdapter.setRemove(position);
                                    } catch (Exception localException) {
                                        // Rollback: marks the just-appended last item, removes it,
                                        // restores visibility, refreshes the grid and releases the
                                        // move lock.
                                        mBottomAdapter.setRemove(mBottomAdapter.getCount() - 1);
                                        mBottomAdapter.remove();
                                        mBottomAdapter.setVisible(true);
                                        mBottomAdapter.notifyDataSetChanged();
                                        isTopEnd = true;
                                    }
                                }
                            }, 50L);
                        }
                    }
                }
                break;
            case R.id.mgv_bottom:
                // This is the reverse move from the bottom grid to the top grid; it has no count
                // limit and passes isUser false to MoveAnim.
                final ImageView moveImageView = getView(view);
                if (moveImageView != null && isTopEnd) {
                    isTopEnd = false;
                    TextView newTextView = (TextView) view.findViewById(R.id.tv);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final LabelInfo labelInfo = ((GridViewAdapter) parent.getAdapter()).getItem(position);
                    mTopAdapter.setVisible(false);
                    mTopAdapter.addItem(labelInfo);
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                int[] endLocation = new int[2];
                                mgv_top.getChildAt(mgv_top.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation , endLocation, labelInfo.getName(), mgv_bottom,false);
                                // Records the tapped bottom index; mBottomAdapter.remove() in
                                // onAnimationEnd acts on it.
                                mBottomAdapter.setRemove(position);
                            }
                            catch (Exception localException)
                            {
                                // Same rollback as the top branch, applied to the top adapter's
                                // appended item.
                                mTopAdapter.setRemove(mTopAdapter.getCount() - 1);
                                mTopAdapter.remove();
                                mTopAdapter.setVisible(true);
                                mTopAdapter.notifyDataSetChanged();
                                isTopEnd = true;
                            }
                        }
                    }, 50L);
                }
                break;
        }
    }

    private ImageView getView(View view) {
        // Discarding any old cache and enabling it again builds a fresh drawing cache;
        // createBitmap copies it so the image survives when the cache is disabled.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        // The returned ImageView is not attached to any parent yet; MoveAnim attaches it to an
        // overlay.
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    private void MoveAnim(View moveView,int[] startLocation,int[] endLocation,String moveChannel,final GridView clickGridView,final boolean isUser) {
        int[] initLocation = new int[2];
        //获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);
        //得到要移动的VIEW,并放入对应的容器中
        final ViewGroup moveViewGroup = getMoveViewGroup();
        // The snapshot is placed in a full-window LinearLayout that is added to the decor view, so
        // it can fly over both grids.
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        //创建移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(300L);//动画时间
        //动画配置
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is torn down first; then the target adapter is revealed and
                // refreshed, and the source adapter drops the item recorded by setRemove.
                moveViewGroup.removeView(mMoveView);
                ((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
                if (isUser) {
                    mBottomAdapter.setVisible(true);
                    mBottomAdapter.notifyDataSetChanged();
                    mTopAdapter.remove();
                } else {
                    mTopAdapter.setVisible(true);
                    mTopAdapter.notifyDataSetChanged();
                    mBottomAdapter.remove();
                }
                // The move lock is released here, or where a move fails to start.
                isTopEnd = true;
            }
        });
    }

    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation)
    {
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        // LinearLayout params are used because the parent is the overlay LinearLayout; the margins
        // place the snapshot at x,y.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    //创建移动的item增加ViewGroup
    private ViewGroup getMoveViewGroup(){
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(LabelSelectActivity.this);
        // -1 is MATCH_PARENT, so the overlay covers the whole window.
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_save:
                saveLabel();
                break;
        }
    }

    /**
     * The "label" extra and result code 51 are set only once the bottom adapter exists, that is
     * after the labels have loaded.
     */
    private void saveLabel() {
        Intent intent = new Intent();
        if (mBottomAdapter != null) {
            intent.putExtra("label",mBottomAdapter.getLabelInfoList());
            setResult(51,intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // A back press returns the selection in the same way as the save button.
        saveLabel();
        finish();
    }
}
