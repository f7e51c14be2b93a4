/*
 * Builds the Android view tree for a dictionary word's detail screen and pushes it into the header
 * widgets and containers supplied through bindViews. showWord is the entry point. For mode "z" it
 * turns each entry group into a tab, then renders the selected group's example blocks and
 * collapsible phrase rows, and may ask a Handler to open a matching phrase later. For mode "d" it
 * renders each category entry as a numbered, collapsible page built from grammar and sense
 * sections. Tab taps re-render through showTab using the group stored on the tab. The shown word
 * is kept in a static field, so showWordForQuery and clear act on the word last passed to showWord
 * by any instance.
 */
package welderex.hub;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.telleto.android.digitize.view.ContentTextView;
import cn.telleto.android.digitize.view.LableTextView;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.view.PhraseView;
import cn.telleto.android.digitize.view.SequenceNumberImageView;
import cn.telleto.android.digitize.view.SequenceNumberTextView;
import cn.telleto.android.digitize.view.TitleTextView;
import cn.telleto.android.digitize.wys_modern_german.R;

import java.util.HashMap;
import java.util.List;

public class WordDetailView {
    private Activity activity = null;
    /**
     * The three listeners are read when views are created and attached to them at that moment. The
     * setters must therefore run before showWord or createMainView; a later change does not reach
     * views already built.
     */
    private View.OnClickListener actionClickListener;
    private View.OnClickListener phraseClickListener;
    private View.OnClickListener itemClickListener;
    public LayoutInflater inflater;
    /**
     * Lookup from a 1-based position to the label string used for numbered tabs and category
     * titles. It is filled once by the constructor; getCircledNumber falls back to decimal digits
     * for any key not present.
     */
    private HashMap<Integer, String> circledNumerals = null;
    private TextView titleView;
    private MyImageView favoriteIcon;
    private TextView pronunciationView;
    private MyImageView audioButton;
    private LinearLayout tabContainer;
    private LinearLayout contentContainer;
    private ScrollView scrollView;
    /**
     * Static, so it is shared by every instance. showWord sets it, clear nulls it, and
     * showWordForQuery re-renders from it.
     */
    private static WordEntry currentWord;
    /**
     * Passed to MemoDatabase.hasCategoryNames with the word id to choose the favourite icon image;
     * it may be null until setSearchWord or showWordForQuery sets it.
     */
    private String searchWord = null;
    /**
     * Tabs from the last showWord call, indexed by tab position. showTab walks this array to move
     * the current marker, so it has to match what tabContainer shows.
     */
    private LableTextView[] tabViews = null;

    /**
     * The activity supplies the inflater and is the context for every view created here. The
     * numeral table is built now so getCircledNumber has entries from the first call.
     */
    public WordDetailView(final Activity activity) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.initCircledNumerals();
    }

    /**
     * Internal listener for tabs made by showWord in mode "z". Any exception, including a failed
     * cast when a non-tab view is clicked, is logged instead of propagating out of the click.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            try {
                LableTextView lableTextView = (LableTextView) arg0;
                WordDetailView.this.showTab(lableTextView);
            } catch (Exception e) {
                Logger2.error("WordDetailView", e);
            }
        }
    };

    /**
     * Switches the visible group to the one stored on the tapped tab. It rebuilds that group's
     * content, moves the current flag, refreshes the title, pronunciation and audio header, then
     * swaps the content. Unlike showWord, it does not scroll back to the top.
     */
    private void showTab(LableTextView tabView) {
        if (tabView == null) {
            return;
        }

        // Tapping the tab already shown does nothing, which avoids rebuilding identical content.
        if (tabView.isCurrent()) {
            return;
        }
        // Tabs built by showWord carry their EntryGroup as data. The single blank tab used for one
        // group or mode "d" has no data and no click listener, so it never reaches here through a
        // tap.
        EntryGroup entryGroup = (EntryGroup) tabView.getData();
        LinearLayout contentView = this.createGroupLayout(entryGroup);
        if (contentView == null) {
            return;
        }
        int index = tabView.getIndex();
        // Exactly one tab ends up current: the one whose index matches the tapped tab. For
        // example, tapping index 2 of four clears 0, 1 and 3 and sets 2.
        for (int i = 0; i < this.tabViews.length; i++) {
            if (i == index) {
                this.tabViews[i].setCurrent(true);
            } else {
                this.tabViews[i].setCurrent(false);
            }
        }
        this.titleView.setText(entryGroup.title);
        String pronunciation = entryGroup.pronunciation;
        if (StringUtils.isEmpty(pronunciation)) {
            this.pronunciationView.setVisibility(View.GONE);
        } else {
            this.pronunciationView.setText(pronunciation);
            this.pronunciationView.setVisibility(View.VISIBLE);
        }
        String audioUrl = entryGroup.audioUrl;

        // The audio button is shown based on the audio name alone; the URL is passed through even
        // if empty.
        if (StringUtils.isEmpty(entryGroup.audioName)) {
            this.audioButton.setVisibility(View.GONE);
        } else {
            this.audioButton.setAudioUrl(audioUrl);
            this.audioButton.setAudioName(entryGroup.audioName);
            this.audioButton.setWord(entryGroup.title);
            // The audio type comes from the tab, which showWord set from the word's type.
            this.audioButton.setType(tabView.getType());
            this.audioButton.setVisibility(View.VISIBLE);
        }
        // The old group view is removed first so the container only ever holds one content view.
        if (this.contentContainer.getChildCount() > 0) {
            this.contentContainer.removeAllViews();
        }
        this.contentContainer.addView(contentView);
    }


    /**
     * Renders one category entry of a mode "d" word. It returns null when the entry adds nothing
     * beyond its grammar block, and createPagerView then skips it.
     */
    private View createPhraseView(CategoryEntry categoryEntry, int index,
                                  int size) {
        PhraseView phraseView = (PhraseView) this.inflater.inflate(R.layout.word_detail_phrase, null);
        // Marks the view with kind 2, the same value put in the title tag below for the phrase
        // click listener.
        phraseView.setIndex(2);
        // A lone entry (index 0 of size 1) is shown inline: the collapsible title is hidden and
        // the content is always visible with its own background. Any other case uses the numbered,
        // collapsible form.
        if (index == 0 && size == 1) {
            View titleView = phraseView
                    .findViewById(R.id.phraseItemTitleView);
            titleView.setVisibility(View.GONE);


            LinearLayout container = (LinearLayout) phraseView
                    .findViewById(R.id.phraseItemContentView);
            // Category content is built locally, so the loading indicator and reload button from
            // the shared layout are hidden.
            phraseView.findViewById(R.id.requestingWaitView).setVisibility(View.GONE);
            phraseView.findViewById(R.id.reLoadView).setVisibility(View.GONE);

            this.addEntryDetails(container, categoryEntry);
            // A page is kept only if its container has a child beyond the grammar block after the
            // details are added. The grammar block alone adds two views (heading and text), so an entry
            // with grammar but no renderable senses is dropped.
            int grammarViews = (categoryEntry == null || StringUtils.isEmpty(categoryEntry.grammar)) ? 0 : 2;
            if (container.getChildCount() <= grammarViews) {
                return null;
            }
            container.setVisibility(View.VISIBLE);
            container.setBackgroundResource(R.drawable.image_word_detail_cx_bg);
            container.setPadding(Dimens.contentPaddingLeft, Dimens.smallPadding,
                    Dimens.contentPadding, Dimens.contentPadding);

            phraseView.setPadding(0, Dimens.itemPaddingTop, 0, 0);
            return phraseView;
        } else {
            // Collapsible form. The title row toggles the content through phraseClickListener, and
            // the PhraseView is given the title, icon and container it needs to expand or
            // collapse.
            final View titleView = phraseView
                    .findViewById(R.id.phraseItemTitleView);
            titleView.setPadding(Dimens.contentPaddingLeft, 0, Dimens.contentPadding,
                    0);
            titleView.setOnClickListener(this.phraseClickListener);
            // Tag 2 tells phraseClickListener this header belongs to a category entry. Phrase rows
            // from createPhraseItemView use tags 0 and 1.
            titleView.setTag(Integer.valueOf(2));

            TextView titleTV = (TextView) phraseView
                    .findViewById(R.id.phraseItemTitleTV);
            String title = categoryEntry.name;
            // Titles are numbered from 1. For a three-entry word, the entries at index 0, 1 and 2
            // get getCircledNumber(1), (2) and (3), appended after the title by highlightText.
            String number = this.getCircledNumber(index + 1);
            String infoText = this.highlightText(title, number);


            titleTV.setText(Html.fromHtml(infoText));
            ImageView titleIV = (ImageView) phraseView
                    .findViewById(R.id.phraseItemTitleIV);

            LinearLayout container = (LinearLayout) phraseView
                    .findViewById(R.id.phraseItemContentView);
            container.setPadding(Dimens.contentPaddingLeft, Dimens.smallPadding,
                    Dimens.contentPadding, Dimens.contentPadding);
            View progressBar = phraseView
                    .findViewById(R.id.requestingWaitView);
            progressBar.setVisibility(View.GONE);
            View reLoadView = phraseView.findViewById(R.id.reLoadView);

            reLoadView.setVisibility(View.GONE);

            phraseView.setContentView(titleView);
            phraseView.setIcon(titleIV);
            phraseView.setContainer(container);
            // Details are added before the child-count check below, so an empty entry is detected
            // after rendering.
            this.addEntryDetails(container, categoryEntry);
            // Only the first entry is set visible, given the expanded icon and background, and
            // flagged expanded here. Later entries keep the state their inflated layout gives
            // them.
            if (index == 0) {
                titleIV.setImageResource(R.drawable.btn_expand);
                container.setVisibility(View.VISIBLE);
                titleView
                        .setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
                titleView.setPadding(Dimens.contentPaddingLeft, 0,
                        Dimens.contentPadding, 0);
                phraseView.setExpanded(true);
            }

            phraseView.setPadding(0, Dimens.itemPaddingTop, 0, 0);
            // This branch reads categoryEntry.name and grammar directly, so it expects a non-null
            // entry.
            int grammarViews = StringUtils.isEmpty(categoryEntry.grammar) ? 0 : 2;
            if (container.getChildCount() <= grammarViews) {
                return null;
            }
            return phraseView;
        }

    }

    /**
     * Builds one sense as a vertical block in this order: symbol, letter, style (heading plus
     * text), the definitions list under the define heading, and the examples list under the
     * example heading. It returns null for a null sense or one whose hasContent() is false.
     */
    private LinearLayout buildSenseLayout(SenseItem item, String audioName) {
        if (item == null || !item.hasContent()) {
            return null;
        }

        LinearLayout symbolContainer = null;
        // item.definitions goes through buildSenseExamples, whose texts get no audio name.
        // item.examples goes through buildDefinitionList with the audio name, so those texts can
        // play sound.
        symbolContainer = this.buildSenseExamples(item.definitions);

        LinearLayout defineExample = null;
        defineExample = this.buildDefinitionList(item.examples, audioName);

        LinearLayout container = new LinearLayout(this.activity);
        container.setOrientation(LinearLayout.VERTICAL);

        // Only the first of symbol, letter and style-heading gets the extra top padding. For
        // example, with a letter and a style but no symbol, the letter is padded and the style
        // heading is not.
        boolean titlePadding = false;
        if (!StringUtils.isEmpty(item.symbol)) {
            TextView symbolTV = new ContentTextView(
                    this.activity);
            symbolTV.setPadding(0, Dimens.sensePaddingTop, 0,
                    0);
            titlePadding = true;
            symbolTV.setText(String.format(
                    this.activity.getString(R.string.word_detail_symbol),
                    item.symbol));
            container.addView(symbolTV);
        }

        if (!StringUtils.isEmpty(item.getLetter())) {
            TextView letterTV = new ContentTextView(
                    this.activity);
            if (!titlePadding) {
                letterTV.setPadding(0, Dimens.sensePaddingTop,
                        0, 0);
                titlePadding = true;
            }
            letterTV.setText(item.getLetter());
            container.addView(letterTV);
        }

        // The style block does not set titlePadding, but nothing after it reads the flag.
        if (StringUtils.isEmpty(item.style) == false) {

            TextView styleTitleTV = new TitleTextView(
                    this.activity);
            styleTitleTV.setText(R.string.word_detail_style);
            if (!titlePadding) {
                styleTitleTV.setPadding(0, Dimens.sensePaddingTop,
                        0, 0);
            }

            TextView styleTV = new ContentTextView(
                    this.activity);
            styleTV.setText(item.style);
            container.addView(styleTitleTV);
            container.addView(styleTV);
        }
        // A list builder returns null only for a null or empty list. A list whose strings are all
        // empty gives an empty layout, and its heading is still added.
        if (symbolContainer != null) {
            TextView defineTitle = new TitleTextView(
                    this.activity);
            defineTitle.setText(R.string.word_detail_define);
            container.addView(defineTitle);
            container.addView(symbolContainer);
        }
        if (defineExample != null) {
            TextView exampleTitle = new TitleTextView(
                    this.activity);
            exampleTitle.setText(R.string.word_detail_example);
            container.addView(exampleTitle);
            container.addView(defineExample);
        }
        return container;
    }

    /**
     * Numbered list of HTML-coloured strings used for example items. Empty strings are skipped and
     * numbering counts only the rows shown. The result is null only when the list itself is null
     * or empty.
     */
    private LinearLayout buildNumberedList(List<String> items, String audioName) {
        LinearLayout listView;
        if (StringUtils.isEmptyList(items)) {
            return null;
        }
        listView = new LinearLayout(this.activity);
        listView.setOrientation(LinearLayout.VERTICAL);
        // Numbering depends on the raw list size, including empty strings. For example, ["a", "",
        // "b"] shows "1." and "2.", while ["", "a"] shows a single row numbered "1.".
        boolean showNumber = items.size() > 1;
        int count = 1;
        for (int i = 0; i < items.size(); i++) {
            String content = items.get(i);
            if (StringUtils.isEmpty(content)) {
                continue;
            }
            LinearLayout itemView = new LinearLayout(this.activity);

            if (showNumber) {
                TextView numberTV = new SequenceNumberTextView(
                        this.activity);
                numberTV.setText(String.format("%d.", count));
                itemView.addView(numberTV);
            }

            // Passing the audio name lets a tap on this row play sound when the entry has one.
            ContentTextView exampleText = this.createItemText(content, audioName);
            exampleText.setText(Html.fromHtml(HtmlFormatter.colorize(content, "#2e8c00",
                    "#323232")));

            itemView.addView(exampleText);
            itemView.setPadding(0, Dimens.smallPadding, 0, 0);
            listView.addView(itemView);
            count++;
        }

        return listView;
    }

    /**
     * Same rules as buildNumberedList: skips empty strings, numbers only shown rows, and decides
     * on numbering from the raw size. Rows keep the audio name for tap handling.
     */
    private LinearLayout buildDefinitionList(List<String> items, String audioName) {
        if (StringUtils.isEmptyList(items)) {
            return null;
        }

        LinearLayout containerView = new LinearLayout(this.activity);
        containerView.setOrientation(LinearLayout.VERTICAL);
        boolean showNumber = items.size() > 1;
        int count = 1;
        for (int i = 0; i < items.size(); i++) {
            String content = items.get(i);
            if (StringUtils.isEmpty(content)) {
                continue;
            }
            LinearLayout itemView = new LinearLayout(this.activity);
            if (showNumber) {
                TextView numberTV = new SequenceNumberTextView(
                        this.activity);
                numberTV.setText(String.format("%d.", count));
                itemView.addView(numberTV);
            }
            String string = HtmlFormatter.colorize(content, "#2e8c00",
                    "#323232");

            ContentTextView exampleText = this.createItemText(content, audioName);
            exampleText.setText(Html.fromHtml(string));
            itemView.addView(exampleText);
            itemView.setPadding(0, Dimens.smallPadding, 0, 0);
            containerView.addView(itemView);
            count++;
        }

        return containerView;
    }

    /**
     * Builds the HTML for a numbered category title. Markup is stripped, the title is formatted
     * and sized with the title text size, then the number is sized separately and appended after
     * it. The caller renders the result with Html.fromHtml.
     */
    private String highlightText(String title, String number) {
        title = WordParser.stripMarkup(title);
        title = HtmlFormatter.formatTitle(title);
        String titleSpan = HtmlFormatter.applyFontSize(title, Dimens.titleTextSize);
        String numberSpan = HtmlFormatter.applyFontSize(number, Dimens.numberTextSize);

        String html = HtmlFormatter.concat(titleSpan, numberSpan);
        return html;
    }

    /**
     * Builds a collapsible row for one phrase of an entry group. It holds no content yet: its
     * progress bar and reload button are wired so the phrase click listener can load and show the
     * phrase later.
     */
    private View createPhraseItemView(PhraseItem item) {
        PhraseView phraseView = (PhraseView) this.inflater.inflate(R.layout.word_detail_phrase, null);
        phraseView.setLabel(item.title);
        phraseView.setDescription(item.key);
        View titleView = phraseView.findViewById(R.id.phraseItemTitleView);
        titleView.setPadding(Dimens.contentPaddingLeft, 0, Dimens.contentPadding,
                0);
        titleView.setOnClickListener(this.phraseClickListener);
        // Tag 0 marks a tap on the phrase title, as opposed to tag 1 on the reload button and tag
        // 2 on category headers.
        titleView.setTag(Integer.valueOf(0));

        TextView titleTV = (TextView) phraseView
                .findViewById(R.id.phraseItemTitleTV);

        titleTV.setText(item.title);

        ImageView titleIV = (ImageView) phraseView
                .findViewById(R.id.phraseItemTitleIV);

        LinearLayout contentView = (LinearLayout) phraseView
                .findViewById(R.id.phraseItemContentView);
        contentView.setPadding(Dimens.contentPaddingLeft, Dimens.contentPadding,
                Dimens.contentPadding, Dimens.contentPadding);
        ProgressBar progressBar = (ProgressBar) phraseView
                .findViewById(R.id.requestingWaitView);

        TextView reLoadButton = (TextView) phraseView
                .findViewById(R.id.reLoadView);

        // The reload button shares phraseClickListener and is told apart by tag 1.
        reLoadButton.setOnClickListener(phraseClickListener);
        reLoadButton.setTag(Integer.valueOf(1));


        phraseView.setContentView(titleView);
        phraseView.setIcon(titleIV);
        phraseView.setContainer(contentView);
        // The progress bar and reload button are handed to the PhraseView so they can be toggled
        // while phrase content is requested.
        phraseView.setProgressBar(progressBar);
        phraseView.setTitleView(reLoadButton);
        phraseView.setPadding(0, Dimens.itemPaddingTop, 0, 0);
        // The view tag embeds the phrase key, so the row can be found again with
        // findViewWithTag("phrase:" + key).
        phraseView.setTag("phrase:" + item.key);
        return phraseView;
    }

    /**
     * Same list rules as buildNumberedList, used for a sense's definitions.
     */
    private LinearLayout buildSenseExamples(List<String> items) {
        if (StringUtils.isEmptyList(items)) {
            return null;
        }
        LinearLayout listView = new LinearLayout(
                this.activity);
        listView.setOrientation(LinearLayout.VERTICAL);
        boolean showNumber = items.size() > 1;
        int count = 1;
        for (int i = 0; i < items.size(); i++) {
            String content = items.get(i);
            if (StringUtils.isEmpty(content)) {
                continue;
            }
            LinearLayout itemView = new LinearLayout(
                    this.activity);
            if (showNumber) {
                TextView numberTV = new SequenceNumberTextView(
                        this.activity);
                numberTV.setText(String.format("%d.", count));
                itemView.addView(numberTV);
            }

            String string = HtmlFormatter.colorize(content, "#2e8c00",
                    "#323232");
            // No audio name is passed, so these texts never get type 2.
            ContentTextView exampleText = this.createItemText(content, null);
            exampleText.setText(Html.fromHtml(string));
            itemView.addView(exampleText);
            itemView.setPadding(0, Dimens.smallPadding, 0, 0);
            listView.addView(itemView);
            count++;
        }

        return listView;
    }

    /**
     * Builds one example block from a ContentHolder: its text under the define heading, then its
     * items as a numbered list under the example heading. It returns null when the holder is null
     * or hasContent() is false.
     */
    private LinearLayout buildExampleBlock(ContentHolder contentHolder, String audioName) {
        if (contentHolder == null || !contentHolder.hasContent()) {
            return null;
        }
        LinearLayout blockView = null;
        try {
            blockView = new LinearLayout(
                    this.activity);
            blockView.setOrientation(LinearLayout.VERTICAL);
            if (!StringUtils.isEmpty(contentHolder.text)) {
                TextView descriptionTV = (TextView) new TitleTextView(
                        this.activity);
                descriptionTV.setText(this.activity
                        .getString(R.string.word_detail_define));
                blockView.addView(descriptionTV);
                // The variable is reused for the body text. It is set as plain text, not parsed as
                // HTML like the list rows.
                descriptionTV = this.createItemText(contentHolder.text, null);
                descriptionTV.setText(contentHolder.text);
                blockView.addView(descriptionTV);
            }
            if (!StringUtils.isEmptyList(contentHolder.items)) {
                // The heading is added only when the list builder returns a layout, which happens
                // for any non-empty list.
                LinearLayout itemView = this.buildNumberedList(contentHolder.items, audioName);
                if (itemView != null) {
                    TextView example = new TitleTextView(
                            this.activity);
                    example.setText(this.activity
                            .getString(R.string.word_detail_example));
                    blockView.addView(example);
                    blockView.addView(itemView);
                }
            }
        } catch (Exception e) {
            Logger2.error("WordDetailView", e);
        }
        return blockView;
    }

    /**
     * Keys 1 to 15 and 21 to 32 map to single characters, and 33 to 35 to two-character strings.
     * Keys 16 to 20, 0, negatives and anything above 35 are absent, so getCircledNumber falls back
     * to decimal for them.
     */
    private void initCircledNumerals() {
        this.circledNumerals = new HashMap<>();
        this.circledNumerals.put(1, "\u2460");
        this.circledNumerals.put(2, "\u2461");
        this.circledNumerals.put(3, "\u2462");
        this.circledNumerals.put(4, "\u2463");
        this.circledNumerals.put(5, "\u2464");
        this.circledNumerals.put(6, "\u2465");
        this.circledNumerals.put(7, "\u2466");
        this.circledNumerals.put(8, "\u2467");
        this.circledNumerals.put(9, "\u2468");
        this.circledNumerals.put(10, "\u2469");
        this.circledNumerals.put(11, "\u246a");
        this.circledNumerals.put(12, "\u246b");
        this.circledNumerals.put(13, "\u246c");
        this.circledNumerals.put(14, "\u246d");
        this.circledNumerals.put(15, "\u246e");

        this.circledNumerals.put(21, "\u2160");
        this.circledNumerals.put(22, "\u2161");
        this.circledNumerals.put(23, "\u2162");
        this.circledNumerals.put(24, "\u2163");
        this.circledNumerals.put(25, "\u2164");
        this.circledNumerals.put(26, "\u2165");
        this.circledNumerals.put(27, "\u2166");
        this.circledNumerals.put(28, "\u2167");
        this.circledNumerals.put(29, "\u2168");
        this.circledNumerals.put(30, "\u2169");
        this.circledNumerals.put(31, "\u216a");
        this.circledNumerals.put(32, "\u216b");

        this.circledNumerals.put(33, "\u2169\u2162");
        this.circledNumerals.put(34, "\u2169\u2163");
        this.circledNumerals.put(35, "\u2169\u2164");


    }

    /**
     * Adds an entry's grammar heading and text, then its numbered senses, straight into the given
     * container. A null container or entry adds nothing. createPhraseView counts the resulting
     * children to decide whether to keep the page.
     */
    private void addEntryDetails(final LinearLayout container,
                                 CategoryEntry entry) {

        if (container == null) {
            return;
        }
        if (entry == null) {
            return;
        }

        if (StringUtils.isEmpty(entry.grammar) == false) {
            TextView style = new TitleTextView(
                    this.activity);
            style.setText(this.activity.getString(R.string.word_detail_gram));

            style.setPadding(0, Dimens.itemPaddingTop, 0, 0);
            container.addView(style);

            TextView styleTV = new ContentTextView(
                    this.activity);
            styleTV.setText(entry.grammar);
            container.addView(styleTV);
        }

        this.addSenseViews(entry.senses, container, entry.audioName);
    }

    /**
     * Adds each sense that buildSenseLayout renders, wrapped in a horizontal row with an optional
     * number image. Senses that render to null are skipped without using up a number.
     */
    private void addSenseViews(List<SenseItem> items,
                               final LinearLayout container, String audioName) {
        if (StringUtils.isEmptyList(items)) {
            return;
        }
        if (container == null) {
            return;
        }

        // For example, three senses where the second is empty show numbers 1 and 2. A single sense
        // never gets a number.
        boolean showNumber = items.size() > 1;
        int count = 1;
        for (int i = 0; i < items.size(); i++) {
            SenseItem senseItem = items.get(i);
            LinearLayout senseView = this.buildSenseLayout(senseItem, audioName);
            if (senseView == null) {
                continue;
            }

            // The number image is created for every rendered sense but only attached when
            // numbering is on.
            SequenceNumberImageView contentNumber = new SequenceNumberImageView(
                    this.activity, count);

            LinearLayout finalContainer = new LinearLayout(this.activity);


            if (showNumber) {
                finalContainer.addView(contentNumber);
            }
            finalContainer.addView(senseView);
            container.addView(finalContainer);
            count++;
        }
    }

    /**
     * Adds each ContentHolder of a group as a numbered block into cxLayout, skipping null blocks
     * without using a number. Numbering depends on the raw list size, as in addSenseViews.
     */
    private void addExampleBlocks(List<ContentHolder> items,
                                  final LinearLayout cxLayout, String audioName) {
        if (StringUtils.isEmptyList(items)) {
            return;
        }

        try {
            // On an exception, blocks already added stay in cxLayout and the rest are not
            // rendered.
            boolean showNumber = items.size() > 1;
            int count = 1;
            for (int i = 0; i < items.size(); i++) {
                LinearLayout blockView = this.buildExampleBlock(items.get(i), audioName);
                if (blockView == null) {
                    continue;
                }
                LinearLayout finalContainer = new LinearLayout(this.activity);
                if (showNumber) {
                    SequenceNumberImageView contentNumber = new SequenceNumberImageView(
                            this.activity, count);
                    finalContainer.addView(contentNumber);
                }
                finalContainer.addView(blockView);

                finalContainer.setPadding(0, Dimens.smallPadding, 0, 0);

                cxLayout.addView(finalContainer);
                count++;
            }
        } catch (Exception e) {
            Logger2.error("WordDetailView", e);
        }

    }

    /**
     * Stacks one createPhraseView page per category entry for mode "d". It returns null when the
     * list is empty or no entry produced a page, which makes showWord leave the screen unchanged.
     */
    private View createPagerView(List<CategoryEntry> entries) {
        if (StringUtils.isEmptyList(entries)) {
            return null;
        }
        LinearLayout pagerView = (LinearLayout) this.inflater.inflate(R.layout.word_detail_pager,
                null);
        pagerView.setPadding(Dimens.pagerPadding, 0, Dimens.pagerPadding,
                0);
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            CategoryEntry categoryEntry = entries.get(i);
            // Passing both index and size lets createPhraseView choose between the inline
            // single-entry form and the numbered collapsible form.
            View phraseView = this.createPhraseView(categoryEntry, i, size);
            if (phraseView != null) {
                pagerView.addView(phraseView);
            }
        }

        if (pagerView.getChildCount() == 0) {
            return null;
        }
        return pagerView;
    }

    /**
     * Builds a mode "z" group view: an optional styled box of example blocks followed by one
     * collapsible row per phrase. It returns null only for a null group.
     */
    private LinearLayout createGroupLayout(EntryGroup group) {
        if (group == null) {
            return null;
        }
        LinearLayout pagerView = (LinearLayout) this.inflater.inflate(R.layout.word_detail_pager,
                null);
        LinearLayout cxLayout = (LinearLayout) this.inflater.inflate(R.layout.word_detail_cx, null);
        cxLayout.setBackgroundResource(R.drawable.image_word_detail_cx_bg);
        cxLayout.setPadding(Dimens.contentPadding, Dimens.itemPaddingTop,
                Dimens.contentPadding, Dimens.contentPadding);
        // Blocks are rendered before deciding whether to attach the box, but that decision below
        // uses the contents list, not the rendered child count.
        this.addExampleBlocks(group.contents, cxLayout, group.audioName);

        // The box is attached whenever contents is non-empty, even if every block was skipped. The
        // pager's top padding is applied only when the box is present.
        if (StringUtils.isEmptyList(group.contents) == false) {
            pagerView.addView(cxLayout);
            pagerView.setPadding(Dimens.pagerPadding, Dimens.itemPaddingTop,
                    Dimens.pagerPadding, 0);
        } else {
            pagerView.setPadding(Dimens.pagerPadding, 0, Dimens.pagerPadding,
                    0);
        }
        // Phrase rows are added in list order, so the row position matches the phrase index that
        // showWord sends in its delayed message.
        if (!StringUtils.isEmptyList(group.phrases)) {
            for (int i = 0; i < group.phrases.size(); i++) {
                PhraseItem phraseItem = group.phrases.get(i);
                pagerView.addView(this.createPhraseItemView(phraseItem));
            }
        }

        return pagerView;
    }

    /**
     * A text of a word or an example that the item listener handles: a tap looks up the word it
     * shows, or, for an example of an entry with a sound name, plays that sound (type 2).
     */
    private ContentTextView createItemText(String word, String audioName) {
        ContentTextView textView = new ContentTextView(this.activity);
        textView.setWord(word);
        if (!StringUtils.isEmpty(audioName)) {
            textView.setType(2);
            textView.setAudioName(audioName);
        }
        textView.setOnClickListener(this.itemClickListener);
        return textView;
    }

    /**
     * Returns the table entry for index, or the decimal digits when there is none. For example, 16
     * gives "16" and 0 gives "0".
     */
    public String getCircledNumber(int index) {
        if (this.circledNumerals == null) {
            return "" + index;
        } else {
            if (this.circledNumerals.get(index) == null) {
                return "" + index;
            } else {
                return this.circledNumerals.get(index);
            }
        }
    }

    /**
     * Builds a separate summary layout for every group of wordEntry. Each group gets a header row
     * with a favourite button on the right and pronunciation plus audio on the left, followed by
     * its example blocks. It returns null when the entry has no groups; wordEntry itself must not
     * be null.
     */
    public View createMainView(WordEntry wordEntry) {

        List<EntryGroup> groups = wordEntry.getGroups();
        if (StringUtils.isEmptyList(groups)) {
            return null;
        }
        LinearLayout pagerView = (LinearLayout) this.inflater.inflate(R.layout.word_detail_pager,
                null);
        for (int i = 0; i < groups.size(); i++) {
            EntryGroup group = groups.get(i);

            RelativeLayout contentLayout = new RelativeLayout(this.activity);

            // Button type 1 with parameter type 5 marks the favourite action for
            // actionClickListener; the word id tells it which word to act on.
            MyImageView scbBtn = new MyImageView(this.activity);
            scbBtn.setButtonType(1);
            scbBtn.setWordId(wordEntry.getWordId());
            scbBtn.setParamType(5);
            scbBtn.setOnClickListener(actionClickListener);
            // The icon reflects whether the word id, combined with searchWord, already has
            // category names in MemoDatabase.
            if (MemoDatabase.hasCategoryNames(wordEntry.getWordId(), searchWord)) {
                scbBtn.setImageResource(R.drawable.image_phrase_addscb_added);
            } else {
                scbBtn.setImageResource(R.drawable.image_phrase_addscb_add);
            }
            RelativeLayout.LayoutParams scbParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            scbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            scbBtn.setLayoutParams(scbParams);
            scbBtn.setPadding(Dimens.buttonPaddingLeft, Dimens.smallPadding,
                    Dimens.smallPadding, Dimens.smallPadding);
            contentLayout.addView(scbBtn);

            LinearLayout containerView = new LinearLayout(this.activity);
            String pronunciation = group.pronunciation;
            containerView.setGravity(Gravity.CENTER_VERTICAL);
            if (StringUtils.isEmpty(pronunciation) == false) {
                TextView pronunciationTV = new TextView(
                        this.activity);
                pronunciationTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.titleTextSize);
                pronunciationTV.setTextColor(Dimens.textColor);

                pronunciationTV.setText(pronunciation);
                pronunciationTV.setPadding(0, 0, Dimens.smallPadding,
                        0);
                pronunciationTV.setClickable(false);
                containerView.addView(pronunciationTV);
            }

            String audioUrl = group.audioUrl;
            // As in showWord, the audio button appears only when an audio name exists. Here its
            // word and type come from the entry, not the group title.
            if (StringUtils.isEmpty(group.audioName) == false) {
                MyImageView audioView = new MyImageView(this.activity);
                audioView.setButtonType(0);
                audioView.setParamType(3);
                audioView.setImageResource(R.drawable.voice3);
                audioView.setOnClickListener(this.actionClickListener);
                audioView.setPadding(0, Dimens.audioPaddingTop,
                        Dimens.smallPadding, 0);
                audioView.setAudioUrl(group.audioUrl);
                audioView.setAudioName(group.audioName);
                audioView.setWord(wordEntry.getWord());
                audioView.setType(wordEntry.getType());
                containerView.addView(audioView);
            }
            // The left-hand block is attached only if it holds pronunciation or audio, so a group
            // without either shows just the favourite button.
            if (containerView.getChildCount() != 0) {
                containerView.setPadding(0, 0, 0, Dimens.smallPadding);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                containerView.setLayoutParams(containerParams);
                contentLayout.addView(containerView);
            }
            pagerView.addView(contentLayout);
            // Example blocks go into a plain vertical layout here, without the background and
            // padding createGroupLayout uses.
            if (StringUtils.isEmptyList(group.contents) == false) {
                LinearLayout cxLayout = new LinearLayout(this.activity);
                cxLayout.setOrientation(LinearLayout.VERTICAL);
                this.addExampleBlocks(group.contents, cxLayout, group.audioName);
                pagerView.addView(cxLayout);
            }
        }
        if (pagerView.getChildCount() != 0) {
            return pagerView;
        } else {
            return null;
        }
    }

    /**
     * Supplies the header and container widgets that showWord and showTab write into. It must be
     * called before either of them, since they use these fields without null checks.
     */
    public void bindViews(TextView titleView, MyImageView favoriteIcon,
                          TextView pronunciationView, MyImageView audioButton,
                          LinearLayout tabContainer, LinearLayout contentContainer,
                          ScrollView scrollView) {
        this.titleView = titleView;
        this.favoriteIcon = favoriteIcon;
        this.pronunciationView = pronunciationView;
        this.audioButton = audioButton;
        this.tabContainer = tabContainer;
        this.contentContainer = contentContainer;
        this.scrollView = scrollView;
    }

    /**
     * Renders wordEntry into the bound widgets according to its mode. Modes other than "z" and "d"
     * store the word but change nothing on screen. The handler is only used in mode "z" when a
     * highlighted phrase is found.
     */
    public void showWord(WordEntry wordEntry, final Handler handler) {
        // The word is stored before the null check, so passing null also clears the word that
        // showWordForQuery would reuse.
        currentWord = wordEntry;
        if (currentWord == null) {
            return;
        }
        // Mode "z": one tab per entry group. The group holding the highlighted phrase is selected,
        // or group 0 when there is no highlight or no match.
        if ("z".equals(currentWord.getMode())) {
            List<EntryGroup> groups = currentWord.getGroups();
            int groupCount = groups.size();
            String highlight = currentWord.getHighlight();
            int selectedEntry = 0;
            int selectedPhrase = -1;
            // The first phrase whose key equals the highlight wins. The inner break ends the
            // phrase loop, and the check after it ends the group loop. For example, a match at
            // group 1, phrase 3 gives selectedEntry 1 and selectedPhrase 3.
            if (StringUtils.isEmpty(highlight) == false) {
                for (int i = 0; i < groupCount; i++) {
                    List<PhraseItem> phraseItems = groups.get(i).phrases;
                    if (StringUtils.isEmptyList(phraseItems)) {
                        continue;
                    }
                    for (int j = 0; j < phraseItems.size(); j++) {
                        PhraseItem item = phraseItems.get(j);
                        if (highlight.equals(item.key)) {
                            selectedEntry = i;
                            selectedPhrase = j;
                            break;
                        }
                    }
                    if (selectedPhrase != -1) {
                        break;
                    }
                }
            }

            // With several groups, each tab gets the group's title, its index, its current state,
            // the group as data, and the number for position i + 1. These are what showTab and the
            // tab listener rely on.
            LableTextView[] _tabViews = new LableTextView[groupCount];
            if (groupCount > 1) {
                for (int i = 0; i < groupCount; i++) {
                    EntryGroup group = groups.get(i);
                    LableTextView labelTextView = null;
                    if (i == selectedEntry) {
                        labelTextView = new LableTextView(
                                activity, group.title, i, true);
                    } else {
                        labelTextView = new LableTextView(
                                activity, group.title, i, false);
                    }
                    labelTextView.setOnClickListener(tabClickListener);
                    labelTextView.setData(group);

                    labelTextView.setNumber(this
                            .getCircledNumber(i + 1));
                    labelTextView.setWord(currentWord.getWord());
                    labelTextView.setType(currentWord.getType());
                    _tabViews[i] = labelTextView;
                }
            } else if (groupCount == 1) {
                LableTextView labelTextView = new LableTextView(
                        this.activity, "", 0, false);
                _tabViews[0] = labelTextView;
            }

            // If createGroupLayout returns null, nothing on screen changes; this only happens for
            // a null group.
            EntryGroup selectedGroup = groups.get(selectedEntry);
            LinearLayout contentView = this
                    .createGroupLayout(selectedGroup);

            if (contentView == null) {
                return;
            }

            // The title, pronunciation and audio header show the selected group. showTab updates
            // the same fields on later tab taps.
            titleView.setText(selectedGroup.title);

            // Same favourite check as createMainView, applied to the header icon. The word id is
            // stored on the icon so its handler knows which word to act on.
            if (MemoDatabase.hasCategoryNames(currentWord.getWordId(), searchWord)) {
                this.favoriteIcon
                        .setImageResource(R.drawable.image_addscb_added);
            } else {
                this.favoriteIcon
                        .setImageResource(R.drawable.image_addscb_normal);
            }
            this.favoriteIcon.setWordId(currentWord.getWordId());
            String pronunciation = selectedGroup.pronunciation;
            if (StringUtils.isEmpty(pronunciation)) {
                this.pronunciationView.setVisibility(View.GONE);
            } else {
                this.pronunciationView.setText(pronunciation);
                this.pronunciationView.setVisibility(View.VISIBLE);
            }

            String audioUrl = selectedGroup.audioUrl;
            if (StringUtils.isEmpty(selectedGroup.audioName)) {
                this.audioButton.setVisibility(View.GONE);
            } else {
                this.audioButton.setAudioUrl(audioUrl);
                this.audioButton.setAudioName(selectedGroup.audioName);
                this.audioButton.setWord(selectedGroup.title);
                this.audioButton.setType(currentWord.getType());
                this.audioButton.setVisibility(View.VISIBLE);
            }
            if (tabContainer.getChildCount() > 0) {
                tabContainer.removeAllViews();
            }
            // The tab array is replaced together with the tab views, so showTab's index loop
            // always walks the tabs on screen.
            this.tabViews = _tabViews;
            for (int i = 0; i < groupCount; i++) {
                LableTextView tabTextView = _tabViews[i];
                tabContainer.addView(tabTextView);
            }


            if (this.contentContainer.getChildCount() > 0) {
                this.contentContainer.removeAllViews();
            }

            this.contentContainer.addView(contentView);

            // New content starts at the top; showTab does not do this when switching tabs.
            this.scrollView.scrollTo(0, 0);

            // Ask the handler to open the matching phrase once the layout is shown
            if (StringUtils.isEmpty(highlight) == false && selectedPhrase != -1) {
                Message msg = new Message();
                msg.what = 0;
                // arg1 is the phrase position within the selected group, which matches the order
                // of the rows createGroupLayout added. obj carries the phrase key. The 800 ms
                // delay gives the new layout time to be shown before the handler acts.
                msg.arg1 = selectedPhrase;
                msg.obj = highlight;
                handler.sendMessageDelayed(msg, 800);
            }
        } else if ("d"
                .equals(currentWord.getMode())) {
            // Mode "d": a single blank tab, with all category entries stacked as pages in one
            // pager.
            LableTextView[] _tabViews = new LableTextView[1];
            LableTextView labelTextView = new LableTextView(
                    this.activity, "", 0, false);
            _tabViews[0] = labelTextView;
            // The header below reads the first category, which is present whenever createPagerView
            // returned a view.
            List<CategoryEntry> entries = currentWord.getCategories();
            View pagerView = this.createPagerView(entries);

            if (pagerView == null) {
                return;
            }
            // Header title, pronunciation and audio come from the first category even when several
            // pages are shown.
            titleView.setText(entries.get(0).getTitle());

            if (MemoDatabase.hasCategoryNames(currentWord.getWordId(), searchWord)) {
                this.favoriteIcon
                        .setImageResource(R.drawable.image_addscb_added);
            } else {
                this.favoriteIcon
                        .setImageResource(R.drawable.image_addscb_normal);
            }
            this.favoriteIcon.setWordId(currentWord.getWordId());
            String pronunciation = currentWord.getCategories()
                    .get(0).pronunciation;
            if (StringUtils.isEmpty(pronunciation)) {
                this.pronunciationView.setVisibility(View.GONE);
            } else {
                // Mode "d" wraps the pronunciation in brackets, so "abc" shows as "[abc]". Mode
                // "z" shows it as given.
                this.pronunciationView.setText("[" + pronunciation + "]");
                this.pronunciationView.setVisibility(View.VISIBLE);
            }
            String audioUrl = currentWord.getCategories().get(0).audioUrl;
            String audioName = currentWord.getCategories().get(0).audioName;
            // The button is shown based on the audio name only; its word is the first category's
            // name.
            if (StringUtils.isEmpty(audioName)) {
                this.audioButton.setVisibility(View.GONE);
            } else {
                this.audioButton.setAudioUrl(audioUrl);
                this.audioButton.setAudioName(audioName);
                this.audioButton.setWord(entries.get(0).name);
                this.audioButton.setType(currentWord.getType());
                this.audioButton.setVisibility(View.VISIBLE);
            }

            if (tabContainer.getChildCount() > 0) {
                tabContainer.removeAllViews();
            }
            this.tabViews = _tabViews;
            // This loop always adds exactly the one blank tab created above.
            for (int i = 0; i < 1; i++) {
                LableTextView tabTextView = _tabViews[i];
                tabContainer.addView(tabTextView);
            }


            if (this.contentContainer.getChildCount() > 0) {
                this.contentContainer.removeAllViews();
            }
            this.contentContainer.addView(pagerView);
            this.scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Stores the query used for the favourite check, then re-renders the static current word. It
     * does nothing if no word is stored, for example after clear().
     */
    public void showWordForQuery(String query, final Handler handler) {
        this.searchWord = query;
        WordEntry word = WordDetailView.currentWord;
        if (word == null) {
            return;
        }

        this.showWord(word, handler);
    }

    /**
     * Only forgets the stored word; the views already shown stay on screen.
     */
    public void clear() {
        WordDetailView.currentWord = null;
    }

    /**
     * Used for the header favourite and audio buttons built by createMainView; set it before
     * building.
     */
    public void setActionClickListener(
            View.OnClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    /**
     * Receives taps on phrase and category headers and on reload buttons, told apart by view tags
     * 0, 1 and 2.
     */
    public void setPhraseClickListener(
            View.OnClickListener phraseClickListener) {
        this.phraseClickListener = phraseClickListener;
    }

    /**
     * Attached to every text made by createItemText, so it must be set before views are built to
     * take effect.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Changes the favourite check only for views built afterwards; unlike showWordForQuery, it
     * does not re-render.
     */
    public void setSearchWord(String _searchWord) {
        this.searchWord = _searchWord;
    }

}
