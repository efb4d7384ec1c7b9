/*
 * Shows a list of ProgramInfo items as cards, each with a cover image and a title. setPrograms
 * replaces the whole list and redraws every row, and a null list shows no rows. On each bind the
 * card gets a fixed width from the d330 dimension and a click handler. The handler logs a tracking
 * event with the module id, the program id and the asset type, then opens the program through
 * AppInfo.openProgram.
 */
package com.beltadex.magicen.adr.ui.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.yaoniu.movieen.R;

import java.util.List;

public class RecListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

	private LayoutInflater inflater;
	/**
	 * Null until setPrograms is called; getItemCount treats null as empty.
	 */
	private List<ProgramInfo> programs;
	/**
	 * Used only in the click tracking event.
	 */
	protected String moduleId;
	protected Context context;

	public RecListAdapter(Context context, String moduleId, String moduleName) {
		this.context = context;
		this.moduleId = moduleId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
		holder.bindData(programs.get(position), position);
	}

	public void setPrograms(List<ProgramInfo> programs) {
		this.programs = programs;
		// The list is kept as passed in, and every row is rebound.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return programs == null ? 0 : programs.size();
	}

	@NonNull
	@Override
	public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Every row uses the same layout, whatever the view type.
		return new ProgramViewHolder(inflater.inflate(R.layout.list_item_program, parent, false));
	}

	class ProgramViewHolder extends BaseViewHolder<ProgramInfo> {

		SimpleDraweeView cover;
		TextView title;

		public ProgramViewHolder(@NonNull View itemView) {
			super(itemView);
			cover = (SimpleDraweeView) itemView.findViewById(R.id.movies_cover);
			title = (TextView) itemView.findViewById(R.id.movies_name);
		}

		@Override
		public void bindData(final ProgramInfo program, int pos) {

			// The cast holds because the row was inflated with the RecyclerView as parent; the
			// width is set again on each bind.
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
			params.width = context.getResources().getDimensionPixelSize(R.dimen.d330);
			itemView.setLayoutParams(params);

			ImageLoader.loadImage(cover, program.getCover());
			title.setText(program.getTitle());

			// A new listener is made on each bind, holding this row's program, so a recycled row
			// opens the program it shows now.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EventTracker.trackEvent(666004,
							"moduleId", moduleId,
							"programId", program.getId(),
							"programType", program.getAssetType());
					AppInfo.openProgram(context, program.getId(), program.getAssetType());
				}
			});

		}
	}
}
