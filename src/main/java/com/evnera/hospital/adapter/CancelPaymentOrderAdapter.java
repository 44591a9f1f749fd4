/*
 * Shows a flat list of PaymentEntity records; each row shows the amount followed by 元, the pay
 * date, the fee form, and a title chosen by the entity's state. Every getView call inflates a
 * fresh row and ignores convertView.
 */
package com.evnera.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnera.hospital.R;
import com.evnera.hospital.entity.PaymentEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 缴费订单列表适配器
 */
public class CancelPaymentOrderAdapter extends BaseAdapter
{
    private static final String TAG = "POAdapter";
    private List<PaymentEntity> list;
    private Context mContext;
    private LayoutInflater mInflater;

    public CancelPaymentOrderAdapter(Context context, List<PaymentEntity> orderList)
    {
        mInflater = LayoutInflater.from(context);
        list = orderList;
        mContext = context;
    }

    @Override
    public int getCount()
    {
        // A null list yields an empty list view instead of an exception.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Unlike getCount, this reads the list directly, so it is only called for positions below
        // getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    private HashMap<Integer, View> lmap=new HashMap<Integer, View>();
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and no reuse state is kept, so any position can be
        // rendered in any order.
        PaymentEntity entity = list.get(position);
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.cancel_payment_order_item, null);
        holder.tv_payment_money = (TextView) view.findViewById(R.id.tv_payment_money);
        holder.tv_order_date = (TextView) view.findViewById(R.id.tv_order_date);
        holder.tv_fee_category = (TextView) view.findViewById(R.id.tv_fee_form);
        holder.tv_payment_money_title = (TextView) view.findViewById(R.id.tv_payment_money_title);  
        view.setTag(holder);
        // The price is turned into text with String.valueOf and the suffix 元 is appended.
        holder.tv_payment_money.setText(String.valueOf(entity.getPrice())+"元");
        holder.tv_order_date.setText(entity.getPaydate());
        holder.tv_fee_category.setText(entity.getFeeForm());
        // States 0, 1 and 2 give the paid, pending and refunded total titles; any other state
        // keeps the title text from the layout.
        if(entity.getState() == 0){   
            holder.tv_payment_money_title.setText("已支付总额");
        }else if(entity.getState() == 1){
            holder.tv_payment_money_title.setText("待支付总额");
        }else if(entity.getState() == 2){
            holder.tv_payment_money_title.setText("退费总额");    
        }
        
        return view;
    }

    class ViewHolder
    {
        TextView tv_order_no;
        TextView tv_payment_money;
        TextView tv_order_date;
        TextView tv_fee_category;
        TextView tv_payment_money_title;  
    }
}
