/*
 * Renders one mixed list of search results in which each item is either a WordInfo or a
 * ProgramInfo. getItemViewType maps each item to a number, onCreateViewHolder turns that number
 * into the word, program or movie holder, and onBindViewHolder hands the item to that holder's
 * bindData. The list is replaced with setData after a refresh and grown with appendData for later
 * pages. Titles and subtitles highlight the search keyword. Program and movie rows open a video
 * screen on tap. The word row offers a detail button, a toggle of the word in the user's new-word
 * list on the server, and pronunciation playback.
 */
package com.beltadex.magicen.adr.ui.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.model.AssetLevel;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.model.WordInfo;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.learn.WordDetailActivity;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.VideoDetailActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.TextHighlighter;
import com.beltadex.magicen.adr.util.TimeUtils;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.widgets.SuonaImageView;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Used for inflating, colour lookups, toasts and starting every activity opened from a row.
     */
    private Context context;

    private LayoutInflater inflater;

    /**
     * Holds WordInfo and ProgramInfo objects in display order. Only setData and appendData change
     * it.
     */
    private List<Object> items;

    /**
     * Only used to pick the text TextHighlighter marks in titles and subtitles.
     */
    private String keyword;

    public SearchResultAdapter(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public void setData(List<Object> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 1: word, 2: program, 3: movie
    @Override
    public int getItemViewType(int position) {
        // Any item that is neither a WordInfo nor a ProgramInfo with isMovies() true falls to type
        // 2, so ordinary programs go to ProgramViewHolder. Only 1, 2 or 3 is ever returned.
        Object itemData = items.get(position);
        if (itemData instanceof WordInfo) {
            return 1;
        } else if (itemData instanceof ProgramInfo && ((ProgramInfo) itemData).isMovies()) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The holder is used raw. The view type chosen above pairs WordInfo items with
        // WordViewHolder and ProgramInfo items with the two program holders, so the item matches
        // what bindData expects.
        holder.bindData(items.get(position), position);
    }

    public void appendData(List<Object> data) {
        // Null or empty input is ignored. Otherwise only the new range is notified: with 9 rows
        // and 8 appended, rows 9 to 16 are inserted from start 9 and existing rows aren't rebound.
        if (data != null && data.size() > 0) {
            int start = items.size();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new WordViewHolder(inflater.inflate(R.layout.layout_search_word_detail, parent, false));
            case 2:
                return new ProgramViewHolder(inflater.inflate(R.layout.list_item_search_program, parent, false));
            case 3:
                return new MovieViewHolder(inflater.inflate(R.layout.list_item_search_movies, parent, false));
        }
        // Reached only for a view type outside 1 to 3, which getItemViewType never returns.
        throw new IllegalArgumentException("Unknown view type : " + viewType);
    }

    /**
     * Movie row with cover, highlighted title, play count and an areas, year and categories line.
     * A tap opens VideoDetailActivity.
     */
    class MovieViewHolder extends BaseViewHolder<ProgramInfo> {
        SimpleDraweeView cover;

        TextView name;
        TextView content;
        TextView playCount;

        public MovieViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.search_program_cover);
            name = itemView.findViewById(R.id.search_program_name);
            content = itemView.findViewById(R.id.search_program_content);
            playCount = itemView.findViewById(R.id.search_program_play_count);
        }

        @Override
        public void bindData(final ProgramInfo program, int position) {
            ImageLoader.loadImage(cover, program.getCover());
            name.setText(TextHighlighter.highlight(ContextCompat.getColor(context, R.color.color_common), program.getTitle(), keyword));
            playCount.setText(program.getPlayCount() + "次观看");
            StringBuilder builder = new StringBuilder();
            // Empty parts are left out of the content line. Areas "US", year "2010" and categories
            // "Drama Comedy" give "US | 2010 | Drama Comedy". With no year, the line becomes "US
            // | Drama Comedy".
            builder.append(program.getAreas()).append(" ");
            if (!TextUtils.isEmpty(program.getYear())) {
                builder.append("| ")
                        .append(program.getYear());
            }
            if (!TextUtils.isEmpty(program.getCategoriesStr(" "))) {
                builder.append(" | ").append(program.getCategoriesStr(" "));
            }
            content.setText(builder);
            // A new listener is set on every bind because holders are recycled. Each listener
            // captures the program of the row currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Movie taps log the same event as program taps, with the id and asset type.
                    EventTracker.trackEvent(666024, "programId", program.getId(), "programType", program.getAssetType());
                    Intent intent = new Intent(context, VideoDetailActivity.class)
                            .putExtra("programId", program.getId());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Program row that adds a level text, the matching subtitle lines and a duration. A tap opens
     * VideoEnglishActivity instead of the movie detail screen.
     */
    class ProgramViewHolder extends BaseViewHolder<ProgramInfo> {

        SimpleDraweeView cover;

        TextView name;

        TextView detail;

        TextView subtitles;

        TextView duration;

        public ProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.sdv_prog_cover);
            name = itemView.findViewById(R.id.tv_program_name);
            detail = itemView.findViewById(R.id.tv_program_detail);
            subtitles = itemView.findViewById(R.id.tv_program_subtitles);
            duration = itemView.findViewById(R.id.tv_program_time);
        }

        @Override
        public void bindData(final ProgramInfo program, int position) {
            ImageLoader.loadImage(cover, program.getCover());
            name.setText(TextHighlighter.highlight(ContextCompat.getColor(context, R.color.color_common), program.getTitle(), keyword));
            // The play count and the level text from AssetLevel.getAssetLevel share one line.
            detail.setText(program.getPlayCount() + "次观看·" + AssetLevel.getAssetLevel(program.getLevel()));
            Subtitles subtitleInfo = program.getSubtitles();
            if (subtitleInfo != null) {
                // The English line comes first, then the Chinese one, and the keyword is
                // highlighted across both. Without subtitle info the view is GONE and takes no
                // space.
                String subtitleContent = subtitleInfo.getEn() + "\n" + subtitleInfo.getCn();
                subtitles.setVisibility(View.VISIBLE);
                subtitles.setText(TextHighlighter.highlight(ContextCompat.getColor(context, R.color.color_common), subtitleContent, keyword));
            } else {
                subtitles.setVisibility(View.GONE);
            }
            // A zero or negative duration hides the label with INVISIBLE, which keeps its space in
            // the layout, unlike the GONE subtitles.
            if (program.getDurations() > 0) {
                duration.setVisibility(View.VISIBLE);
                duration.setText(TimeUtils.formatDuration(program.getDurations()));
            } else {
                duration.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.trackEvent(666024, "programId", program.getId()
                            , "programType", program.getAssetType());
                    Intent intent = new Intent(context, VideoEnglishActivity.class)
                            .putExtra("programId", program.getId());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Word row at the top of the results: two phonetic lines with audio, a detail button and a
     * toggle for the user's new-word list.
     */
    class WordViewHolder extends BaseViewHolder<WordInfo> {

        TextView wordText;

        ImageView addButton;

        ImageView detailButton;

        TextView usPhonetic;

        TextView ukPhonetic;

        TextView meaning;

        View usLayout;

        View ukLayout;

        private SuonaImageView usAudioButton;

        private SuonaImageView ukAudioButton;

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.tv_word_text);
            addButton = itemView.findViewById(R.id.iv_add_new_word);
            detailButton = itemView.findViewById(R.id.iv_word_detail);
            usPhonetic = itemView.findViewById(R.id.tv_phonetic_us);
            ukPhonetic = itemView.findViewById(R.id.tv_phonetic_uk);
            meaning = itemView.findViewById(R.id.tv_word_meaning);
            usLayout = itemView.findViewById(R.id.ll_phonetic_us);
            ukLayout = itemView.findViewById(R.id.ll_phonetic_uk);
            usAudioButton = itemView.findViewById(R.id.iv_phonetic_us);
            ukAudioButton = itemView.findViewById(R.id.iv_phonetic_uk);
        }

        @Override
        public void bindData(final WordInfo word, int position) {
            wordText.setText(word.getWord());
            // Both phonetic spellings are shown, each with a fixed prefix, unlike the suggestion
            // list, which shows only one.
            usPhonetic.setText("美 " + word.getPhonetic_us());
            ukPhonetic.setText("英 " + word.getPhonetic_uk());
            meaning.setText(word.getTranslate());
            // The state comes from the model, and a tap writes the new state back to it, so a
            // rebound row shows what was last chosen.
            addButton.setSelected(word.isAddedNewWord());
            addButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.trackEvent(666023);
                            // Without a logged-in user the tap only shows a toast and opens the
                            // login screen. The selection and the model stay as they were.
                            if (!UserSession.isLoggedIn()) {
                                ToastUtils.showToastResId(context, R.string.please_login_in_first, Toast.LENGTH_SHORT);
                                context.startActivity(new Intent(context, UserLoginActivity.class));
                                return;
                            }
                            // The view toggles first, the model is updated from it, and then the
                            // request matching the new state is sent. With a null callback nothing
                            // here reacts to the reply, so the row keeps the new state either way.
                            addButton.setSelected(!addButton.isSelected());
                            word.setAddedNewWord(addButton.isSelected());
                            if (addButton.isSelected()) {
                                ToastUtils.showToast(context, "已添加至生词本", Toast.LENGTH_SHORT);
                                ApiRequests.addNewWord(word.getId(), null);
                            } else {
                                ToastUtils.showToast(context, "已从生词本移除", Toast.LENGTH_SHORT);
                                // deleteNewWords takes a list of ids, so the single id is wrapped
                                // in one.
                                List<String> ids = new ArrayList<>();
                                ids.add(word.getId());
                                ApiRequests.deleteNewWords(ids, null);
                            }
                        }
                    });
            // Opens the full word page by the word's id.
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.trackEvent(666022);
                    context.startActivity(new Intent(context, WordDetailActivity.class)
                            .putExtra("wordId", word.getId()));
                }
            });
            // The whole US block is the tap target. It logs the accent and hands the US audio
            // value to that block's SuonaImageView.
            usLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.trackEvent(666025, "audioType", "audioUS");
                    usAudioButton.play(word.getUs_audio());
                }
            });
            // Works like the US block, with the UK audio and button.
            ukLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.trackEvent(666025, "audioType", "audioUK");
                    ukAudioButton.play(word.getUk_audio());
                }
            });
        }
    }
}
