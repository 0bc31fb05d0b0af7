/*
 * Reports zero items, so RecyclerView never asks this adapter to create or bind a row, and
 * creation returns null while binding does nothing.
 */
package syrador.own.my.tjtfap.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class PlaceListAdapter extends RecyclerView.Adapter{
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

    }

    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount(){
        return 0;
    }
}
