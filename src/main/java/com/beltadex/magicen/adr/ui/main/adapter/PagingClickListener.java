/*
 * Handles the change-batch button of a four-program row. Each click advances the holder's
 * pageIndex. While four more program ids remain, it shows a waiting dialog and requests those
 * four, and PagingResultCallback fills the row. Once no full page is left, it shows allPrograms
 * four at a time in a cycle, rewriting the row's shown list in place and rebinding it.
 */
package com.beltadex.magicen.adr.ui.main.adapter;

import android.view.View;

import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.SubjectInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.widgets.WaitingDialog;

import java.util.List;

class PagingClickListener implements View.OnClickListener{
    final MainFeedAdapter.FourChangeViewHolder holder;
    final SubjectInfo subject;

    final List resultList;
    final int position;

    PagingClickListener(MainFeedAdapter.FourChangeViewHolder holder, SubjectInfo subject, List resultList, int position) {
        this.holder = holder;
        this.subject = subject;
        this.resultList = resultList;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        EventTracker.trackEvent(666098, "moduleId", holder.adapter.moduleId, "subjectId", subject.getId());
        try {
            holder.pageIndex++;
            List<String> dataList = subject.getProgramIdList();
            //没有未加载的分页，循环展示已加载的节目
            if (holder.pageIndex * 4 + 4 > dataList.size()) {
                holder.cycleIndex++;
                //重置
                if (holder.cycleIndex * 4 + 4 > holder.allPrograms.size()) {
                    // A block that would run past the end sends the cycle back to the start: with
                    // 9 programs, cycleIndex 2 needs 12, so it resets to 0.
                    holder.cycleIndex = 0;
                }
                List<ProgramInfo> subList=holder.allPrograms.subList(holder.cycleIndex * 4, holder.cycleIndex * 4 + 4);
                resultList.clear();
                resultList.addAll(subList);
                holder.adapter.notifyItemChanged(position);
            } else {//请求下一页节目
                //创建弹窗等待
                final WaitingDialog dialog = new WaitingDialog(holder.adapter.context, "正在获取数据，请稍后...", true, null);
                dialog.show();
                ApiRequests.getProgInfoList(dataList.subList(holder.pageIndex * 4, holder.pageIndex * 4 + 4), new PagingResultCallback(PagingClickListener.this,dialog));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
