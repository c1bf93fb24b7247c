/*
 * Shows a grid of category entries and opens a goods-list screen for the one tapped. The list
 * reaches the fragment through newInstance, which stores it in the arguments bundle under
 * "types_c". onCreateView reads the list back before initView binds it to the GridView. The
 * adapter and the click handler therefore use that same list and match each other by position.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.BaseFragment;
import com.belrimex.koudaikamen.fragment.store.GoodsTypeListActivity;
import com.belrimex.ui.RoundImageView;

import java.util.ArrayList;

public class TypeFragment extends BaseFragment {
    private ArrayList<Home_TypeInfo>types_c;
    private GridView gv;
    /**
     * The list goes in the argument bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static TypeFragment newInstance(ArrayList<Home_TypeInfo>type){
        TypeFragment fragment=new TypeFragment();
        Bundle bdl =new Bundle();
        bdl.putSerializable("types_c",type);
        fragment.setArguments(bdl);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_type,container,false);
        // This is an unchecked cast. A fragment built without newInstance has no arguments, so
        // getArguments() returns null and this line throws.
        types_c = (ArrayList<Home_TypeInfo>) getArguments().getSerializable("types_c");
        initView(v);
        return v;
    }

    void initView(View view){
        gv = (GridView) view.findViewById(R.id.gv);
        gv.setAdapter(new CommonAdapter<Home_TypeInfo>(getActivity(), types_c, R.layout.item_home_type) {
            @Override
            public void convert(ViewHolder helper, Home_TypeInfo item) {
                RoundImageView iv = (RoundImageView) helper.getView(R.id.riv_hometype_pic);
                imageLoader.displayImage("http://"+item.getLogo(),iv);
                helper.setText(R.id.tv_hometype_type,item.getName());
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes types_c directly, which lines up with the grid because the
                // adapter was built from the same list.
                String brand=types_c.get(position).getName();
                String brandId=types_c.get(position).getId();
                Intent intent=new Intent(getActivity(),GoodsTypeListActivity.class);
                // from is fixed at "0" for this screen; the tapped category's name and id go as
                // titleName and bigTypeId.
                intent.putExtra("from","0");
                intent.putExtra("titleName",brand);
                intent.putExtra("bigTypeId",brandId);
                startActivity(intent);
            }
        });
    }
}
