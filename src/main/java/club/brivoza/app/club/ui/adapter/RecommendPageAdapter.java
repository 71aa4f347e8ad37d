/*
 * Feeds a pager of RecommendInnerFragment pages, one for each loaded daily recommendation item,
 * plus one trailing page while more data may exist. When the pager instantiates that trailing
 * page, the callback asks the owner to fetch the next batch. The batch arrives through addAllData
 * together with the flag that says whether it is the last one. Each real page receives its item as
 * the serializable "data" argument.
 */
package club.brivoza.app.club.ui.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import club.brivoza.app.club.model.entity.SBaseDayRecommendItemVO;
import club.brivoza.app.club.ui.fragment.RecommendInnerFragment;

import java.util.ArrayList;

public class RecommendPageAdapter extends FragmentStatePagerAdapter {

    ArrayList<SBaseDayRecommendItemVO> mDatas=new ArrayList<>();

    public interface PageAdapterCallback{
        void loadNewPage();
    };

    PageAdapterCallback mCallback;

    /**
     * True once addAllData reports the last batch; from then on no trailing load page is counted.
     */
    boolean isEnd=false;
    public RecommendPageAdapter(FragmentManager fm,PageAdapterCallback callback) {
        super(fm);
        mCallback=callback;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("czh","getItem position:"+position);
        return new RecommendInnerFragment();
    }


    @Override
    public int getCount() {
        // Example: 5 items with isEnd false gives 6 pages, and index 5 is the trailing page that
        // triggers loading.
        return isEnd?mDatas.size():mDatas.size()+1;
    }

    public void cleanDatas(){
        mDatas.clear();
    }

    public SBaseDayRecommendItemVO getItemData(int position){
        return mDatas.get(position);
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so the
        // trailing page is replaced by real content after new data arrives.
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.e("czh","destroyItem position:"+position);
        super.destroyItem(container, position, object);
    }

    public void addData(SBaseDayRecommendItemVO fragment){
        mDatas.add(fragment);
    }

    public void addAllData(ArrayList<SBaseDayRecommendItemVO> list, boolean isEnd) {
        mDatas.addAll(list);
        this.isEnd = isEnd;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.e("czh","instantiateItem position:"+position);
        Fragment fragment= (Fragment) super.instantiateItem(container, position);
        // Only the trailing page can reach this branch, since it is the single index at or past
        // mDatas.size().
        if(position>=mDatas.size()&&!isEnd){
            //大于当前页，加载下一页
            mCallback.loadNewPage();
        }
        else{
            Bundle bundle=new Bundle();
            bundle.putSerializable("data",mDatas.get(position));
            //如果复用，fragment会被复用，所以需要重新设置fragment到这里
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
