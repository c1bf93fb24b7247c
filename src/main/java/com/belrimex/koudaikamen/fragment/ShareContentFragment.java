/*
 * Shows one goods item's name and picture, read from the serialized GoodsInfo that newInstance
 * stores under "goods"; onCreateView unpacks it before initView uses it.
 */
package com.belrimex.koudaikamen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.bean.GoodsInfo;
import com.belrimex.koudaikamen.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareContentFragment extends BaseFragment {

    private GoodsInfo goods;

    private ImageView iv_rew;

    private TextView tv_con;
    public static ShareContentFragment newInstance(GoodsInfo goods) {
        ShareContentFragment fragment = new ShareContentFragment();
        Bundle bdl = new Bundle();
        bdl.putSerializable("goods",goods);
        fragment.setArguments(bdl);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sharecontent1, container, false);
        goods = (GoodsInfo) getArguments().getSerializable("goods");
        initView(v);
        return v;
    }


    void initView(View view) {
        tv_con = (TextView)view.findViewById(R.id.tv_con);
        iv_rew = (ImageView)view.findViewById(R.id.iv_rew);
        tv_con.setText(goods.getGoodsName());
        // Goods in category "jb" also show their count; for example, name "Coin" with num 100
        // reads "Coin*100".
        if (goods.getCateCode().equals("jb")) {
            tv_con.setText(goods.getGoodsName()+"*"+goods.getNum());
        }
        // One fixed image id is shown from a bundled drawable; any other id is loaded from the
        // download endpoint.
        if (goods.getGoodsImg().equals("2130837749")) {
            iv_rew.setImageResource(R.drawable.jb100);
        }
        else {
            ImageLoader.getInstance().displayImage("https://api.example/mkm/api/common/download?id="+goods.getGoodsImg(),iv_rew);
        }
    }
}
