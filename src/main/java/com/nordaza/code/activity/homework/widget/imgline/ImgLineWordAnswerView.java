/*
 * Builds a matching question in which the user joins items in a left (parent) column to items in a
 * right (son) column by tapping one of each, and shows each join as a line over a two-column grid.
 * getData reads both columns and the right answers from the activity's question and restores any
 * saved JSON answer into the items' select and correctness states. On the first global layout,
 * lines for restored answers are built from the measured item views. After that, tap handlers move
 * items through their select states, add or remove lines on the draw view, and write the answer
 * back through saveAnswer. Scrolling shifts the lines and remeasures any end that was off screen.
 * Once the activity is submitted, the lines are coloured by correctness and the right joins are
 * added in green.
 */
package com.nordaza.code.activity.homework.widget.imgline;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.HomeWorkItemCallback;
import com.nordaza.code.activity.homework.adapter.LineWordAdapter;
import com.nordaza.code.activity.homework.widget.BaseImgLineView;
import com.nordaza.code.model.homework.LineEntity;
import com.nordaza.code.model.homework.SmallAnswerType4;
import com.nordaza.code.model.homework.SmallQuestionType4;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Items on both sides carry an isSelect state that is driven here: 0 is not picked, 1 is picked
 * and waiting for a partner, 2 is joined by a line, and 3 is joined and tapped again. A parent and
 * a son that are both in state 3 and joined to each other are unlinked.
 */
public class ImgLineWordAnswerView extends BaseImgLineView {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LineWordAdapter adapter = null;
    /**
     * Holds and paints the lines. Its list is copied back into lineEntities after each add or
     * remove, so the scroll resolvers work on the current set.
     */
    private ImgLineWordDrawView drawView;
    /**
     * True while a tap on that side is waiting for a partner. drawSelectedLine runs only for a
     * checked side, and both flags are cleared once a line is made.
     */
    private boolean parentChecked = false;
    private boolean sonChecked = false;
    /**
     * Connection point of the last picked parent (right edge of its title plus 6) and son (left
     * edge of its title minus 6). When only one side is pending, the scroll listener moves that
     * side's Y by -dy.
     */
    private int parentX = 0;
    private int parentY = 0;
    private int sonX = 0;
    private int sonY = 0;
    /**
     * Column models. Parent i sits at adapter position i*2+1 and son j at j*2+2 when a title row
     * is shown; without one they sit at i*2 and j*2+1.
     */
    private List<SmallQuestionType4.ParentBean.ZBean> parentItems = new ArrayList<>();
    private List<SmallQuestionType4.SonBean.Bean> sonItems = new ArrayList<>();
    /**
     * Column indexes of the latest taps, or -1 when there is none. A line is attempted only when
     * both are set and within their lists.
     */
    private int selectedParentIndex = -1;
    private int selectedSonIndex = -1;
    private boolean isSubmitted = false;
    /**
     * Set when the stored answer list has at least one entry, even if no key matched. It gates
     * restoreLines, buildLines and resolveLines.
     */
    private boolean hasUserAnswer = false;
    /**
     * Seeded from rightAnswers by initUserAnswer, so both lists share keys. It is edited on every
     * join or unlink before saveAnswer serializes it.
     */
    private List<SmallAnswerType4.UserAnswer> userAnswers = new ArrayList<>();
    private List<SmallAnswerType4.UserAnswer> rightAnswers = new ArrayList<>();
    /**
     * Answers parsed from the question's stored JSON. They are used only to copy values into
     * userAnswers.
     */
    private List<SmallAnswerType4.UserAnswer> savedUserAnswers = new ArrayList<>();
    /**
     * Lines used for scroll resolution. The list is cleared before each rebuild and replaced by
     * drawView's list after each add or remove.
     */
    private List<LineEntity> lineEntities = new ArrayList<>();
    /**
     * Lets the layout listener build lines exactly once, after the grid children exist and their
     * positions can be read.
     */
    private boolean isFirstLayout = false;
    private boolean hasTitleText = false;
    /**
     * isMoreSelect is true when the two columns differ in length, so items on the shorter side may
     * join several on the longer side. parentIsMajor is true when parents outnumber sons: for 5
     * parents and 3 sons both flags are true, and for 3 parents and 5 sons parentIsMajor is false.
     */
    private boolean isMoreSelect = false;
    private boolean parentIsMajor = true;

    /**
     * This constructor skips initView, so nothing is inflated and no question data is read.
     */
    public ImgLineWordAnswerView(Context context) {
        super(context);
    }

    /**
     * The fields must be set before initView, which reads the page and question through activity,
     * pageIndex and questionIndex.
     */
    public ImgLineWordAnswerView(HomeWorkActivity mActivity, int pageIndex, int questionIndex, HomeWorkItemCallback callback) {
        super(mActivity);
        this.activity = mActivity;
        this.pageIndex = pageIndex;
        this.questionIndex = questionIndex;
        this.callback = callback;
        isFirstLayout = true;
        hasUserAnswer = false;
        initView();
    }

    @Override
    public void initView() {
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.img_line_word_layout, null);
        // Line endpoints come from child view positions, which are only valid after layout. The
        // flag keeps later layout passes from rebuilding the lines and discarding the
        // scroll-adjusted ones.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFirstLayout) {
                    buildLines();
                    buildSubmittedLines();
                    isFirstLayout = false;
                }
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.img_line_word_recyclerview);
        layoutManager = new GridLayoutManager(activity, 2);
        // Title rows span both columns, so each parent sits in the left span and each son in the
        // right. adapter is read lazily here and is assigned further down in initView, before the
        // view is added and laid out.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isTitle(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        drawView = (ImgLineWordDrawView) rootView.findViewById(R.id.img_line_work_drawview);
        drawView.setEnabled(false);
        // getData must run before the adapter is created, because it sets isMoreSelect and
        // isSubmitted, which the adapter constructor receives.
        getData();
        bindScrollListener();
        // A non-empty title sets hasTitleText. That makes the line builders use the title-row
        // position formulas, which place parent i at i*2+1 instead of i*2.
        String title = getTitleText(activity.getPage(pageIndex).getText());
        if (!CheckUtil.isEmpty(title)) {
            hasTitleText = true;
        } else {
            hasTitleText = false;
        }
        adapter = new LineWordAdapter(
                activity,
                isMoreSelect,
                isSubmitted,
                title,
                new LineWordAdapter.OnItemSelectListener() {
                    @Override
                    public void onParentClick(int position, int selectIndex) {
                        selectedParentIndex = selectIndex;
                        if (!CheckUtil.isEmpty(parentItems) && selectIndex < parentItems.size()) {
                            if (parentItems.get(selectIndex).getIsSelect() == 0) {
                                clearSelectStates(true);
                                parentItems.get(selectIndex).setIsSelect(1);
                                parentChecked = true;
                                clearLastSelection(true, false);
                            } else if (parentItems.get(selectIndex).getIsSelect() == 1) {
                                parentItems.get(selectIndex).setIsSelect(0);
                                parentChecked = false;
                                selectedParentIndex = -1;
                            } else if (parentItems.get(selectIndex).getIsSelect() == 2) {
                                clearSelectStates(true);
                                parentItems.get(selectIndex).setIsSelect(3);
                                selectAnswer(position, selectIndex, true);
                                if (isMoreSelect) {
                                    parentChecked = true;
                                } else {
                                    parentChecked = false;
                                    selectedParentIndex = -1;
                                }
                            } else if (parentItems.get(selectIndex).getIsSelect() == 3) {
                                parentItems.get(selectIndex).setIsSelect(2);
                                clearLastSelection(true, false);
                                parentChecked = false;
                                selectedParentIndex = -1;
                            }
                        }
                        // Only a pick that is still pending records its endpoint and may complete
                        // a line with the son that is waiting.
                        if (parentChecked) {
                            drawSelectedLine(position, true);
                        }
                        // refreshAdapter ignores position and rebinds every row with the new
                        // isSelect values.
                        refreshAdapter(position);
                    }

                    @Override
                    public void onSonClick(int position, int selectIndex) {
                        selectedSonIndex = selectIndex;
                        if (!CheckUtil.isEmpty(sonItems)) {
                            if (sonItems.get(selectIndex).getIsSelect() == 0) {
                                clearSelectStates(false);
                                sonItems.get(selectIndex).setIsSelect(1);
                                sonChecked = true;
                                clearLastSelection(false, true);
                            } else if (sonItems.get(selectIndex).getIsSelect() == 1) {
                                sonItems.get(selectIndex).setIsSelect(0);
                                sonChecked = false;
                                selectedSonIndex = -1;
                            } else if (sonItems.get(selectIndex).getIsSelect() == 2) {
                                clearSelectStates(false);
                                sonItems.get(selectIndex).setIsSelect(3);
                                selectAnswer(position, selectIndex, false);
                                if (isMoreSelect) {
                                    sonChecked = true;
                                } else {
                                    sonChecked = false;
                                    selectedSonIndex = -1;
                                }
                            } else if (sonItems.get(selectIndex).getIsSelect() == 3) {
                                sonItems.get(selectIndex).setIsSelect(2);
                                clearLastSelection(false, true);
                                sonChecked = false;
                                selectedSonIndex = -1;
                            }
                        }
                        if (sonChecked) {
                            drawSelectedLine(position, false);
                        }
                        refreshAdapter(position);
                    }
                });
        // The adapter is attached only when both columns have items. Otherwise the grid stays
        // empty and no lines can be built.
        if (!CheckUtil.isEmpty(parentItems) && !CheckUtil.isEmpty(sonItems)) {
            adapter.setData(parentItems, sonItems);
            recyclerView.setAdapter(adapter);
        }
        addView(rootView);
    }

    /**
     * The order matters. rightAnswers seed userAnswers, checkMoreSelect must set the mode flags
     * before restoreLines chooses how to mark items, and saved values must be copied in before
     * restoreLines reads them.
     */
    private void getData() {
        parentItems = SmallAnswerType4.formatParentData(activity.getQuestion(pageIndex, questionIndex).getSmallQuestionType4());
        sonItems = SmallAnswerType4.formatSonData(activity.getQuestion(pageIndex, questionIndex).getSmallQuestionType4());
        rightAnswers.addAll(SmallAnswerType4.formatRightAnswer(activity.getQuestion(pageIndex, questionIndex).getSmallAnswerType4()));
        userAnswers.addAll(SmallAnswerType4.initUserAnswer(rightAnswers));
        checkMoreSelect();
        if (!CheckUtil.isEmpty(activity.getQuestion(pageIndex, questionIndex).getUseranswer())) {
            // The stored JSON is parsed with the same formatter used for the right answers, so
            // keys can be compared directly.
            savedUserAnswers = SmallAnswerType4.formatRightAnswer(SmallAnswerType4.getGsonData(activity.getQuestion(pageIndex, questionIndex).getUseranswer()));
            hasUserAnswer = applySavedAnswers();
        }
        restoreLines();
        checkSubmitted();
    }

    private void checkMoreSelect() {
        // Columns of equal length, or an empty column, leave both flags at their defaults, which
        // means one-to-one mode.
        if (!CheckUtil.isEmpty(parentItems) && !CheckUtil.isEmpty(sonItems) && parentItems.size() != sonItems.size()) {
            isMoreSelect = true;
            if (parentItems.size() > sonItems.size()) {
                parentIsMajor = true;
            } else {
                parentIsMajor = false;
            }
        }
    }

    /**
     * Copies each saved value onto every user entry with an equal key; saved keys with no match
     * are dropped. Returns true whenever the saved list has at least one entry, even if nothing
     * matched, and false when it is empty.
     */
    private boolean applySavedAnswers() {
        boolean result = false;
        String savedKey = "";
        String userKey = "";
        if (!CheckUtil.isEmpty(savedUserAnswers)) {
            for (int i = 0; i < savedUserAnswers.size(); i++) {
                for (int j = 0; j < userAnswers.size(); j++) {
                    savedKey = savedUserAnswers.get(i).getKey();
                    userKey = userAnswers.get(j).getKey();
                    if (savedKey.compareTo(userKey) == 0) {
                        userAnswers.get(j).setValue(savedUserAnswers.get(i).getValue());
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * In one-to-one mode and parent-major multi-select each parent holds a single son, so
     * markSingleAnswers works on whole values. Son-major needs markMultiAnswers, which splits
     * values that hold several sons.
     */
    private void restoreLines() {
        if (hasUserAnswer) {
            if (isMoreSelect) {
                if (parentIsMajor) {
                    markSingleAnswers();
                } else {
                    markMultiAnswers();
                }
            } else {
                markSingleAnswers();
            }
        }
    }

    /**
     * For each right entry, every user entry with the same key and a non-empty value is marked.
     * The parent index comes from formatZ of the key and the son index from formatABC of the
     * value. The pair counts as correct only when the whole value string equals the right value.
     */
    private void markSingleAnswers() {
        if (!CheckUtil.isEmpty(rightAnswers) && !CheckUtil.isEmpty(userAnswers)) {
            for (int i = 0; i < rightAnswers.size(); i++) {
                String rightKey = rightAnswers.get(i).getKey();
                String rightValue = rightAnswers.get(i).getValue();
                for (int j = 0; j < userAnswers.size(); j++) {
                    String userKey = userAnswers.get(j).getKey();
                    String userValue = userAnswers.get(j).getValue();
                    if (rightKey.compareTo(userKey) == 0 && userValue.compareTo("") != 0) {
                        int parentItemIndex = SmallAnswerType4.formatZ(userKey);
                        int sonItemIndex = SmallAnswerType4.formatABC(userValue);
                        if (rightValue.compareTo(userValue) == 0) {
                            markAnswer(true, parentItemIndex, sonItemIndex);
                        } else {
                            markAnswer(false, parentItemIndex, sonItemIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts both items in state 2 with isTrue set to 1 or 0, and links them. An index outside its
     * list skips only that side. In multi-select the parent is appended to the son's
     * parentsIndexList, so one son can gather several parents; otherwise the son's single
     * parentIndex is overwritten.
     */
    private void markAnswer(boolean isTrue, int parentIndex, int sonIndex) {
        if (isTrue) {
            if (parentIndex >= 0 && parentIndex < parentItems.size()) {
                parentItems.get(parentIndex).setIsTrue(1);
                parentItems.get(parentIndex).setIsSelect(2);
                parentItems.get(parentIndex).setSonIndex(sonIndex);
            }
            if (sonIndex >= 0 && sonIndex < sonItems.size()) {
                sonItems.get(sonIndex).setIsTrue(1);
                sonItems.get(sonIndex).setIsSelect(2);
                if (isMoreSelect) {
                    sonItems.get(sonIndex).getParentsIndexList().add(parentIndex);
                } else {
                    sonItems.get(sonIndex).setParentIndex(parentIndex);
                }
            }
        } else {
            if (parentIndex >= 0 && parentIndex < parentItems.size()) {
                parentItems.get(parentIndex).setIsTrue(0);
                parentItems.get(parentIndex).setIsSelect(2);
                parentItems.get(parentIndex).setSonIndex(sonIndex);
            }
            if (sonIndex >= 0 && sonIndex < sonItems.size()) {
                sonItems.get(sonIndex).setIsTrue(0);
                sonItems.get(sonIndex).setIsSelect(2);
                if (isMoreSelect) {
                    sonItems.get(sonIndex).getParentsIndexList().add(parentIndex);
                } else {
                    sonItems.get(sonIndex).setParentIndex(parentIndex);
                }
            }
        }
    }

    /**
     * Both lists are split into one entry per value. For each right entry, the inner loop stops at
     * the first user entry with the same value, whatever its key. That pair is marked correct when
     * the keys match and wrong when they differ. Entries with any empty key or value are skipped.
     * The son takes a single parentIndex while the parent appends to sonsIndexList.
     */
    private void markMultiAnswers() {
        String rightKey = "";
        String rightValue = "";
        String userKey = "";
        String userValue = "";
        List<SmallAnswerType4.UserAnswer> rightDatas = new ArrayList<>();
        List<SmallAnswerType4.UserAnswer> userDatas = new ArrayList<>();
        rightDatas.addAll(splitAnswers(rightAnswers));
        userDatas.addAll(splitAnswers(userAnswers));
        if (!CheckUtil.isEmpty(rightDatas) && !CheckUtil.isEmpty(userDatas)) {
            for (int i = 0; i < rightDatas.size(); i++) {
                rightKey = rightDatas.get(i).getKey();
                rightValue = rightDatas.get(i).getValue();
                for (int j = 0; j < userDatas.size(); j++) {
                    userKey = userDatas.get(j).getKey();
                    userValue = userDatas.get(j).getValue();
                    if (!CheckUtil.isEmpty(rightKey) &&
                            !CheckUtil.isEmpty(userKey) &&
                            !CheckUtil.isEmpty(rightValue) &&
                            !CheckUtil.isEmpty(userValue)) {
                        if (rightValue.compareTo(userValue) == 0) {
                            int sonItemIndex = SmallAnswerType4.formatABC(userValue);
                            int parentItemIndex = SmallAnswerType4.formatZ(userKey);
                            if (userKey.compareTo(rightKey) == 0) {
                                if (sonItemIndex >= 0 && sonItemIndex < sonItems.size()) {
                                    sonItems.get(sonItemIndex).setIsTrue(1);
                                    sonItems.get(sonItemIndex).setIsSelect(2);
                                    sonItems.get(sonItemIndex).setParentIndex(parentItemIndex);
                                }
                                if (parentItemIndex >= 0 && parentItemIndex < parentItems.size()) {
                                    parentItems.get(parentItemIndex).setIsTrue(1);
                                    parentItems.get(parentItemIndex).setIsSelect(2);
                                    parentItems.get(parentItemIndex).getSonsIndexList().add(sonItemIndex);
                                }
                            } else {
                                if (sonItemIndex >= 0 && sonItemIndex < sonItems.size()) {
                                    sonItems.get(sonItemIndex).setIsTrue(0);
                                    sonItems.get(sonItemIndex).setIsSelect(2);
                                    sonItems.get(sonItemIndex).setParentIndex(parentItemIndex);
                                }
                                if (parentItemIndex >= 0 && parentItemIndex < parentItems.size()) {
                                    parentItems.get(parentItemIndex).setIsTrue(0);
                                    parentItems.get(parentItemIndex).setIsSelect(2);
                                    parentItems.get(parentItemIndex).getSonsIndexList().add(sonItemIndex);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Strips every parenthesis, then splits on '|', giving one entry per piece under the original
     * key; a value of "(a|b)" becomes "a" and "b". String.split drops trailing empty pieces, so
     * "|" yields no entry, while an empty value yields one entry with an empty value.
     */
    private List<SmallAnswerType4.UserAnswer> splitAnswers(List<SmallAnswerType4.UserAnswer> datas) {
        List<SmallAnswerType4.UserAnswer> result = new ArrayList<>();
        String key = "";
        String value = "";
        for (int i = 0; i < datas.size(); i++) {
            key = datas.get(i).getKey();
            value = datas.get(i).getValue();
            value = value.replaceAll("\\(", "");
            value = value.replaceAll("\\)", "");
            if (value.indexOf("|") >= 0) {
                String[] temp = value.split("\\|");
                for (int j = 0; j < temp.length; j++) {
                    SmallAnswerType4.UserAnswer userAnswer = new SmallAnswerType4.UserAnswer();
                    userAnswer.setKey(key);
                    userAnswer.setValue(temp[j]);
                    result.add(userAnswer);
                }
            } else {
                SmallAnswerType4.UserAnswer userAnswer = new SmallAnswerType4.UserAnswer();
                userAnswer.setKey(key);
                userAnswer.setValue(value);
                result.add(userAnswer);
            }
        }
        return result;
    }

    private void checkSubmitted() {
        if (activity.isSubmitted()) {
            isSubmitted = true;
        } else {
            isSubmitted = false;
        }
    }

    /**
     * Runs only for a restored answer before submission. Parent-major and one-to-one walk the
     * parents, each with one sonIndex; son-major walks the sons, each with one parentIndex. With a
     * title row, son 1 joined to parent 2 gives createLine(5, 4).
     */
    private void buildLines() {
        if (hasUserAnswer && !isSubmitted) {
            lineEntities.clear();
            LineEntity lineEntity = null;
            if (!CheckUtil.isEmpty(parentItems) && !CheckUtil.isEmpty(sonItems)) {
                if (isMoreSelect) {
                    if (parentIsMajor) {
                        buildParentLines();
                    } else {
                        for (int i = 0; i < sonItems.size(); i++) {
                            if (sonItems.get(i).getParentIndex() >= 0) {
                                if (hasTitleText) {
                                    lineEntity = createLine(sonItems.get(i).getParentIndex() * 2 + 1, i * 2 + 2);
                                } else {
                                    lineEntity = createLine(sonItems.get(i).getParentIndex() * 2, i * 2 + 1);
                                }
                                if (!CheckUtil.isEmpty(lineEntity)) {
                                    lineEntities.add(lineEntity);
                                }
                            }
                        }
                    }
                } else {
                    buildParentLines();
                }
            }
            drawView.setPainXYList(lineEntities);
        }
    }

    /**
     * Appends without clearing, so buildLines clears lineEntities first. Without a title row,
     * parent 0 joined to son 3 gives createLine(0, 7).
     */
    private void buildParentLines() {
        LineEntity lineEntity = null;
        for (int i = 0; i < parentItems.size(); i++) {
            if (parentItems.get(i).getSonIndex() >= 0) {
                if (hasTitleText) {
                    lineEntity = createLine(i * 2 + 1, parentItems.get(i).getSonIndex() * 2 + 2);
                } else {
                    lineEntity = createLine(i * 2, parentItems.get(i).getSonIndex() * 2 + 1);
                }
                if (!CheckUtil.isEmpty(lineEntity)) {
                    lineEntities.add(lineEntity);
                }
            }
        }
    }

    /**
     * Runs on every scroll, for restored lines before submission. isResetXY records which end was
     * missing when last measured: 0 the parent, 1 the son, 2 both. Each such end is measured again
     * and the flag is replaced. Lines flagged -1 are left to drawView.scrollLines.
     */
    private void resolveLines() {
        if (!CheckUtil.isEmpty(lineEntities) && hasUserAnswer && !isSubmitted) {
            LineEntity pEntity = null;
            LineEntity sEntity = null;
            LineEntity lineEntity = null;
            for (int i = 0; i < lineEntities.size(); i++) {
                lineEntity = lineEntities.get(i);
                if (lineEntities.get(i).getIsResetXY() == 0) {
                    pEntity = getParentEntity(lineEntity.getParentPosition());
                    lineEntity.setLeftY(pEntity.getLeftY());
                    lineEntity.setIsResetXY(pEntity.getIsResetXY());
                    lineEntities.set(i, lineEntity);
                } else if (lineEntities.get(i).getIsResetXY() == 1) {
                    sEntity = getSonEntity(lineEntity.getSonPosition());
                    lineEntity.setRightY(sEntity.getRightY());
                    lineEntity.setIsResetXY(sEntity.getIsResetXY());
                    lineEntities.set(i, lineEntity);
                } else if (lineEntities.get(i).getIsResetXY() == 2) {
                    sEntity = getSonEntity(lineEntity.getSonPosition());
                    pEntity = getParentEntity(lineEntity.getParentPosition());
                    lineEntity.setRightY(sEntity.getRightY());
                    lineEntity.setLeftY(pEntity.getLeftY());
                    // With both ends remeasured, the flag stays 2 only if both are still missing.
                    // Otherwise it becomes 0 if the parent end is still missing, and 1 in every
                    // other case.
                    if (sEntity.getIsResetXY() == 1 && pEntity.getIsResetXY() == 0) {
                        lineEntity.setIsResetXY(2);
                    } else {
                        lineEntity.setIsResetXY(pEntity.getIsResetXY() == 0 ? 0 : 1);
                    }
                    lineEntities.set(i, lineEntity);
                }
            }
            drawView.updateLines(lineEntities);
        }
    }

    /**
     * Joins the parent end from getParentEntity with the son end from getSonEntity and keeps both
     * adapter positions for later remeasuring. The flag records missing ends: parent 0 with son 1
     * gives 2, parent 0 alone gives 0, son 1 alone gives 1, and both found leave -1.
     */
    private LineEntity createLine(int parentPosition, int sonPosition) {
        LineEntity lineEntity = new LineEntity();
        LineEntity leftEntity = getParentEntity(parentPosition);
        LineEntity rightEntity = getSonEntity(sonPosition);
        if (!CheckUtil.isEmpty(leftEntity) && !CheckUtil.isEmpty(rightEntity)) {
            lineEntity.setLeftX(leftEntity.getLeftX());
            lineEntity.setLeftY(leftEntity.getLeftY());
            lineEntity.setRightY(rightEntity.getRightY());
            lineEntity.setRightX(rightEntity.getRightX());
            lineEntity.setParentPosition(parentPosition);
            lineEntity.setSonPosition(sonPosition);
            int isReset = -1;
            if (leftEntity.getIsResetXY() == 0 && rightEntity.getIsResetXY() == 1) {
                isReset = 2;
            } else if (leftEntity.getIsResetXY() == 0) {
                isReset = 0;
            } else if (rightEntity.getIsResetXY() == 1) {
                isReset = 1;
            }
            lineEntity.setIsResetXY(isReset);
        }
        return lineEntity;
    }

    /**
     * After submission, the saved answer lines are rebuilt with correctness colours together with
     * the right answers. The choice between the parent and son walks follows the same rule as in
     * buildLines.
     */
    private void buildSubmittedLines() {
        if (isSubmitted) {
            lineEntities.clear();
            if (isMoreSelect) {
                if (isSubmitted) {
                    lineEntities.clear();
                    if (parentIsMajor) {
                        buildSubmittedParentLines();
                    } else {
                        buildSubmittedSonLines();
                    }
                }
            } else {
                if (isSubmitted) {
                    buildSubmittedParentLines();
                }
            }
        }
    }

    /**
     * User lines come from sons that have a parentIndex and an isTrue set by restoreLines: isTrue
     * 0 uses style 2, and any other value uses style 1. Right joins are then taken from the split
     * right answers and added in the green colour at positions pIndex*2+h+1 and sIndex*2+h+2,
     * where h is adapter.getHeaderCount(). Pairs with an index outside either list are skipped.
     */
    private void buildSubmittedSonLines() {
        LineEntity lineEntity = null;
        SmallQuestionType4.SonBean.Bean sonBean = null;
        int lineColor;
        for (int i = 0; i < sonItems.size(); i++) {
            sonBean = sonItems.get(i);
            if (sonBean.getParentIndex() >= 0 && sonBean.getIsTrue() >= 0) {
                if (sonBean.getIsTrue() == 0) {
                    lineColor = getLineColor(2);
                } else {
                    lineColor = getLineColor(1);
                }
                if (hasTitleText) {
                    lineEntity = createLine(sonBean.getParentIndex() * 2 + 1, i * 2 + 2);
                } else {
                    lineEntity = createLine(sonBean.getParentIndex() * 2, i * 2 + 1);
                }
                lineEntity.setLineColor(lineColor);
                if (!CheckUtil.isEmpty(lineEntity)) {
                    lineEntities.add(lineEntity);
                }
            }
        }
        if (!CheckUtil.isEmpty(adapter)) {
            int correctColor = activity.getResources().getColor(R.color.green);
            int pIndex = 0;
            int sIndex = 0;
            List<SmallAnswerType4.UserAnswer> correctList = new ArrayList<>();
            correctList.addAll(splitAnswers(rightAnswers));
            for (int i = 0; i < correctList.size(); i++) {
                pIndex = SmallAnswerType4.formatZ(correctList.get(i).getKey());
                sIndex = SmallAnswerType4.formatABC(correctList.get(i).getValue());
                if (pIndex >= 0 &&
                        sIndex >= 0 &&
                        pIndex < parentItems.size() &&
                        sIndex < sonItems.size()) {
                    lineEntity = createLine(pIndex * 2 + adapter.getHeaderCount() + 1, sIndex * 2 + adapter.getHeaderCount() + 2);
                    if (!CheckUtil.isEmpty(lineEntity)) {
                        lineEntity.setLineColor(correctColor);
                        lineEntities.add(lineEntity);
                    }
                }
            }
        }
        drawView.setPainXYList(lineEntities);
    }

    /**
     * Same as buildSubmittedSonLines, but it walks the parents by sonIndex. It reads rightAnswers
     * unsplit, taking formatABC of each whole value.
     */
    private void buildSubmittedParentLines() {
        LineEntity lineEntity = null;
        SmallQuestionType4.ParentBean.ZBean parentBean = null;
        int lineColor;
        for (int i = 0; i < parentItems.size(); i++) {
            parentBean = parentItems.get(i);
            if (parentBean.getSonIndex() >= 0 && parentBean.getIsTrue() >= 0) {
                if (parentBean.getIsTrue() == 0) {
                    lineColor = getLineColor(2);
                } else {
                    lineColor = getLineColor(1);
                }
                if (hasTitleText) {
                    lineEntity = createLine(i * 2 + 1, parentItems.get(i).getSonIndex() * 2 + 2);
                } else {
                    lineEntity = createLine(i * 2, parentItems.get(i).getSonIndex() * 2 + 1);
                }
                lineEntity.setLineColor(lineColor);
                if (!CheckUtil.isEmpty(lineEntity)) {
                    lineEntities.add(lineEntity);
                }
            }
        }
        int pIndex = 0;
        int sIndex = 0;
        if (!CheckUtil.isEmpty(adapter)) {
            int correctColor = activity.getResources().getColor(R.color.green);
            for (int i = 0; i < rightAnswers.size(); i++) {
                pIndex = SmallAnswerType4.formatZ(rightAnswers.get(i).getKey());
                sIndex = SmallAnswerType4.formatABC(rightAnswers.get(i).getValue());
                if (pIndex >= 0 &&
                        sIndex >= 0 &&
                        pIndex < parentItems.size() &&
                        sIndex < sonItems.size()) {
                    lineEntity = createLine(pIndex * 2 + adapter.getHeaderCount() + 1, sIndex * 2 + adapter.getHeaderCount() + 2);
                    if (!CheckUtil.isEmpty(lineEntity)) {
                        lineEntity.setLineColor(correctColor);
                        lineEntities.add(lineEntity);
                    }
                }
            }
        }
        drawView.setPainXYList(lineEntities);
    }

    /**
     * Submitted counterpart of resolveLines, with the same flag rules, so coloured lines also get
     * their missing ends remeasured while scrolling.
     */
    private void resolveSubmittedLines() {
        if (!CheckUtil.isEmpty(lineEntities) && isSubmitted) {
            LineEntity pEntity = null;
            LineEntity sEntity = null;
            LineEntity lineEntity = null;
            for (int i = 0; i < lineEntities.size(); i++) {
                lineEntity = lineEntities.get(i);
                if (lineEntities.get(i).getIsResetXY() == 0) {
                    pEntity = getParentEntity(lineEntity.getParentPosition());
                    lineEntity.setLeftY(pEntity.getLeftY());
                    lineEntity.setIsResetXY(pEntity.getIsResetXY());
                    lineEntities.set(i, lineEntity);
                } else if (lineEntities.get(i).getIsResetXY() == 1) {
                    sEntity = getSonEntity(lineEntity.getSonPosition());
                    lineEntity.setRightY(sEntity.getRightY());
                    lineEntity.setIsResetXY(sEntity.getIsResetXY());
                    lineEntities.set(i, lineEntity);
                } else if (lineEntities.get(i).getIsResetXY() == 2) {
                    sEntity = getSonEntity(lineEntity.getSonPosition());
                    pEntity = getParentEntity(lineEntity.getParentPosition());
                    lineEntity.setRightY(sEntity.getRightY());
                    lineEntity.setLeftY(pEntity.getLeftY());
                    if (sEntity.getIsResetXY() == 1 && pEntity.getIsResetXY() == 0) {
                        lineEntity.setIsResetXY(2);
                    } else {
                        lineEntity.setIsResetXY(pEntity.getIsResetXY() == 0 ? 0 : 1);
                    }
                    lineEntities.set(i, lineEntity);
                }
            }
            drawView.updateLines(lineEntities);
        }
    }

    /**
     * Style 0 gives light blue, used for lines drawn while answering. Style 1 gives the green
     * resource, used for correct joins, and style 2 gives score_very_red, used for wrong ones. Any
     * other style falls back to light blue.
     */
    private int getLineColor(int style) {
        int color = 0;
        if (style == 0) {
            color = activity.getResources().getColor(R.color.light_blue);
        } else if (style == 1) {
            color = activity.getResources().getColor(R.color.green);
        } else if (style == 2) {
            color = activity.getResources().getColor(R.color.score_very_red);
        } else {
            color = activity.getResources().getColor(R.color.light_blue);
        }
        return color;
    }

    /**
     * position is unused: the whole list is pushed again and every row rebinds.
     */
    private void refreshAdapter(int position) {
        if (!CheckUtil.isEmpty(adapter)) {
            adapter.updateData(parentItems, sonItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The joined item most recently tapped again (state 3), which selectAnswer may unlink. The
     * index is the column index and the position the adapter position; both are -1 when there is
     * none.
     */
    private int lastParentIndex = -1;
    private int lastSonIndex = -1;
    private int lastParentPosition = -1;
    private int lastSonPosition = -1;

    /**
     * Records the tapped item, then unlinks only when a parent and a son are both in state 3 and
     * joined to each other. Multi-select checks the single-valued side: the parent's sonIndex when
     * parents are major, otherwise the son's parentIndex. One-to-one needs both links to agree.
     * With no match, the picks stay recorded until clearLastSelection drops them.
     */
    private void selectAnswer(int position, int index, boolean isParent) {
        if (isParent) {
            lastParentIndex = index;
            lastParentPosition = position;
        } else {
            lastSonIndex = index;
            lastSonPosition = position;
        }
        if (lastParentIndex >= 0 &&
                lastSonIndex >= 0 &&
                !CheckUtil.isEmpty(parentItems) &&
                lastParentIndex < parentItems.size() &&
                !CheckUtil.isEmpty(sonItems) &&
                lastSonIndex < sonItems.size()) {
            boolean isDrawLined = false;
            if (isMoreSelect) {
                if (parentItems.get(lastParentIndex).getIsSelect() == 3 &&
                        sonItems.get(lastSonIndex).getIsSelect() == 3) {
                    if (parentIsMajor) {
                        if (parentItems.get(lastParentIndex).getSonIndex() == lastSonIndex) {
                            isDrawLined = true;
                        }
                    } else {
                        if (sonItems.get(lastSonIndex).getParentIndex() == lastParentIndex) {
                            isDrawLined = true;
                        }
                    }
                    if (isDrawLined) {
                        // removeLine is given an entity that holds only the two adapter positions.
                        LineEntity lineEntity = new LineEntity();
                        lineEntity.setParentPosition(lastParentPosition);
                        lineEntity.setSonPosition(lastSonPosition);
                        drawView.removeLine(lineEntity);
                        // The parent goes back to 0, and its first occurrence is removed from the
                        // son's parentsIndexList. The son stays joined (2) while other parents
                        // remain: a son with parents [1, 4] unlinked from 4 keeps [1] and state 2.
                        if (parentIsMajor) {
                            parentItems.get(lastParentIndex).setIsSelect(0);
                            if (!CheckUtil.isEmpty(sonItems.get(lastSonIndex).getParentsIndexList())) {
                                for (int i = 0; i < sonItems.get(lastSonIndex).getParentsIndexList().size(); i++) {
                                    if (sonItems.get(lastSonIndex).getParentsIndexList().get(i) == lastParentIndex) {
                                        sonItems.get(lastSonIndex).getParentsIndexList().remove(i);
                                        break;
                                    }
                                }
                            }
                            if (!CheckUtil.isEmpty(sonItems.get(lastSonIndex).getParentsIndexList())) {
                                sonItems.get(lastSonIndex).setIsSelect(2);
                            } else {
                                sonItems.get(lastSonIndex).setIsSelect(0);
                            }
                        } else {
                            // Son-major mirror: the son returns to 0, and the parent keeps state 2
                            // while its sonsIndexList still has entries.
                            sonItems.get(lastSonIndex).setIsSelect(0);
                            if (!CheckUtil.isEmpty(parentItems.get(lastParentIndex).getSonsIndexList())) {
                                for (int i = 0; i < parentItems.get(lastParentIndex).getSonsIndexList().size(); i++) {
                                    if (parentItems.get(lastParentIndex).getSonsIndexList().get(i) == lastSonIndex) {
                                        parentItems.get(lastParentIndex).getSonsIndexList().remove(i);
                                        break;
                                    }
                                }
                            }
                            if (!CheckUtil.isEmpty(parentItems.get(lastParentIndex).getSonsIndexList())) {
                                parentItems.get(lastParentIndex).setIsSelect(2);
                            } else {
                                parentItems.get(lastParentIndex).setIsSelect(0);
                            }
                        }
                        userAnswers = SmallAnswerType4.removeUserAnswerMoreSelect(
                                parentIsMajor,
                                SmallAnswerType4.formatKey(lastParentIndex),
                                SmallAnswerType4.formatValue(lastSonIndex),
                                userAnswers);
                        saveAnswer();
                        clearLastSelection(true, true);
                        // Copied back from drawView so that lineEntities matches the lines left
                        // after the removal.
                        lineEntities = drawView.getXyList();
                    }
                }
            } else {
                if (parentItems.get(lastParentIndex).getIsSelect() == 3 &&
                        sonItems.get(lastSonIndex).getIsSelect() == 3 &&
                        parentItems.get(lastParentIndex).getSonIndex() == lastSonIndex &&
                        sonItems.get(lastSonIndex).getParentIndex() == lastParentIndex) {
                    LineEntity lineEntity = new LineEntity();
                    lineEntity.setParentPosition(lastParentPosition);
                    lineEntity.setSonPosition(lastSonPosition);
                    drawView.removeLine(lineEntity);
                    parentItems.get(lastParentIndex).setIsSelect(0);
                    sonItems.get(lastSonIndex).setIsSelect(0);
                    parentItems.get(lastParentIndex).setSonIndex(-1);
                    sonItems.get(lastSonIndex).setParentIndex(-1);
                    // Writes an empty value under the parent's key. markSingleAnswers skips empty
                    // values on restore, so no line comes back.
                    userAnswers = SmallAnswerType4.saveUserAnswer(
                            SmallAnswerType4.formatKey(lastParentIndex),
                            "",
                            userAnswers);
                    saveAnswer();
                    clearLastSelection(true, true);
                    lineEntities = drawView.getXyList();
                }
            }
        }
    }

    private void clearLastSelection(boolean isParent, boolean isSon) {
        if (isParent) {
            lastParentIndex = -1;
            lastParentPosition = -1;
        }
        if (isSon) {
            lastSonIndex = -1;
            lastSonPosition = -1;
        }
    }

    /**
     * Measures both ends of a line between two adapter positions and returns it in style 0, or
     * null unless both positions are below the item count. The parent's child index subtracts the
     * first visible position when that is positive; the son's subtracts it whenever it is below
     * sonPosition. A child view that is not found leaves its end at 0, 0.
     */
    private LineEntity buildLineEntity(int parentPosition, int sonPosition) {
        int lineParentPosition = 0;
        int lineSonPosition = 0;
        int firstPointX = 0;
        int firstPointY = 0;
        int secondPointX = 0;
        int secondPointY = 0;
        int width = 0;
        int height = 0;
        int left = 0;
        int top = 0;
        View itemView = null;
        View mContent = null;
        View mTitle = null;
        LineEntity lineEntity = null;
        int itemCounts = layoutManager.getItemCount();
        if (parentPosition < itemCounts && sonPosition < itemCounts) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            lineParentPosition = firstPosition > 0 ? parentPosition - firstPosition : parentPosition;
            itemView = layoutManager.getChildAt(lineParentPosition);
            if (!CheckUtil.isEmpty(itemView)) {
                mContent = itemView.findViewById(R.id.img_line_layout);
                mTitle = itemView.findViewById(R.id.img_line_word_item_parent_layout);
                width = mTitle.getWidth();
                height = mTitle.getHeight();
                top = mContent.getTop();
                left = mContent.getLeft();
                // 连接点 X1
                firstPointX = left + width + mTitle.getLeft() + 6;
                // 连接点 Y1
                firstPointY = top + mTitle.getTop() + height / 2;
            }
            lineSonPosition = firstPosition < sonPosition ? sonPosition - firstPosition : sonPosition;
            itemView = layoutManager.getChildAt(lineSonPosition);
            if (!CheckUtil.isEmpty(itemView)) {
                mContent = itemView.findViewById(R.id.img_line_layout);
                mTitle = itemView.findViewById(R.id.img_line_word_item_parent_layout);
                width = mTitle.getWidth();
                height = mTitle.getHeight();
                top = mContent.getTop();
                left = mContent.getLeft();
                // 连接点 X2
                secondPointX = left + mTitle.getLeft() - 6;
                // 连接点 Y2
                secondPointY = top + mTitle.getTop() + height / 2;
            }
            lineEntity = new LineEntity(
                    firstPointX,
                    firstPointY,
                    secondPointX,
                    secondPointY,
                    getLineColor(0));
        }
        return lineEntity;
    }

    /**
     * Returns the connection point on the right of the parent title at an adapter position, or
     * null for a position outside 0 to item count minus 1. When the first visible position is
     * positive and not above the position, it is subtracted before calling getChildAt; for example
     * 4 and 7 give 3. If no view comes back, isResetXY 0 marks this end for re-resolution on scroll.
     */
    private LineEntity getParentEntity(int position) {
        int x = 0;
        int y = 0;
        WindowManager windowManager;
        View itemView = null;
        View mContent = null;
        View mTitle = null;
        LineEntity lineEntity = null;
        int itemCounts = layoutManager.getItemCount();
        if (position < itemCounts && position >= 0) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int linePosition = firstPosition > 0 && position >= firstPosition
                    ? position - firstPosition
                    : position;
            itemView = layoutManager.getChildAt(linePosition);
            if (!CheckUtil.isEmpty(itemView)) {
                mContent = itemView.findViewById(R.id.img_line_layout);
                mTitle = itemView.findViewById(R.id.img_line_word_item_parent_layout);
                // x is the content's left plus the title's left and width plus 6: content left 10,
                // title left 20 and width 100 give 136. y is the content's top plus the title's
                // top plus half its height: 40, 8 and 30 give 63.
                int width = mTitle.getWidth();
                int height = mTitle.getHeight();
                int top = mContent.getTop();
                int left = mContent.getLeft();
                // 连接点 X1
                x = left + width + mTitle.getLeft() + 6;
                // 连接点 Y1
                y = top + mTitle.getTop() + height / 2;
                lineEntity = new LineEntity(x, y, 0, 0, getLineColor(0));
                // -1 marks this end as measured, so createLine and the resolvers leave it alone.
                lineEntity.setIsResetXY(-1);
            } else {
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // Fallback x comes from the first stored line plus 2, or else from the child view
                // at index 1 with a title row and 0 without. y is the default display
                // height.
                if (!CheckUtil.isEmpty(lineEntities)) {
                    // 连接点 X1
                    x = lineEntities.get(0).getLeftX() + 2;
                } else {
                    if (hasTitleText) {
                        itemView = layoutManager.getChildAt(1);
                    } else {
                        itemView = layoutManager.getChildAt(0);
                    }
                    if (!CheckUtil.isEmpty(itemView)) {
                        mContent = itemView.findViewById(R.id.img_line_layout);
                        mTitle = itemView.findViewById(R.id.img_line_word_item_parent_layout);
                        int width = mTitle.getWidth();
                        int left = mContent.getLeft();
                        // 连接点 X1
                        x = left + width + mTitle.getLeft() + 2;
                    }
                }
                y = windowManager.getDefaultDisplay().getHeight();
                lineEntity = new LineEntity(x, y, 0, 0, getLineColor(0));
                lineEntity.setIsResetXY(0);
            }
        }
        return lineEntity;
    }

    /**
     * Son counterpart of getParentEntity, returning null for a position outside the item range. x
     * is the title's left edge minus 6, and the point goes in the right-hand fields. A missing
     * child gives flag 1 and y equal to the default display height. Its x is the first stored
     * line's right x minus 4, or else comes from child 2 with a title row and child 1 without,
     * also minus 4.
     */
    private LineEntity getSonEntity(int position) {
        int x = 0;
        int y = 0;
        WindowManager windowManager;
        View itemView = null;
        View mContent = null;
        View mTitle = null;
        LineEntity lineEntity = null;
        int itemCounts = layoutManager.getItemCount();
        if (position < itemCounts && position >= 0) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int linePosition = firstPosition > 0 && position >= firstPosition
                    ? position - firstPosition
                    : position;
            itemView = layoutManager.getChildAt(linePosition);
            if (!CheckUtil.isEmpty(itemView)) {
                mContent = itemView.findViewById(R.id.img_line_layout);
                mTitle = itemView.findViewById(R.id.img_line_word_item_parent_layout);
                int height = mTitle.getHeight();
                int top = mContent.getTop();
                int left = mContent.getLeft();
                // 连接点 X2
                x = left + mTitle.getLeft() - 6;
                // 连接点 Y2
                y = top + mTitle.getTop() + height / 2;
                lineEntity = new LineEntity(0, 0, x, y, getLineColor(0));
                lineEntity.setIsResetXY(-1);
            } else {
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                if (!CheckUtil.isEmpty(lineEntities)) {
                    // 连接点 X2
                    x = lineEntities.get(0).getRightX() - 4;
                } else {
                    if (hasTitleText) {
                        itemView = layoutManager.getChildAt(2);
                    } else {
                        itemView = layoutManager.getChildAt(1);
                    }
                    if (!CheckUtil.isEmpty(itemView)) {
                        mContent = itemView.findViewById(R.id.img_line_layout);
                        mTitle = itemView.findViewById(R.id.img_line_word_item_parent_layout);
                        int left = mContent.getLeft();
                        x = left + mTitle.getLeft() - 4;
                    }
                }
                y = windowManager.getDefaultDisplay().getHeight();
                lineEntity = new LineEntity(0, 0, x, y, getLineColor(0));
                lineEntity.setIsResetXY(1);
            }
        }
        return lineEntity;
    }

    /**
     * On each scroll, dy goes to drawView.scrollLines, and then the restored and submitted lines
     * remeasure ends that were off screen. If exactly one side is pending, its stored Y moves by
     * -dy so a line finished later starts at the item's new place. When both or neither side is
     * checked, nothing is adjusted.
     */
    private void bindScrollListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                drawView.scrollLines(dy);
                resolveLines();
                resolveSubmittedLines();
                if (parentChecked && !sonChecked) {
                    parentY = parentY - dy;
                } else if (!parentChecked && sonChecked) {
                    sonY = sonY - dy;
                }
            }
        });
    }

    /**
     * Resets one column before a new pick. Joined items (2) stay as they are, items tapped again
     * (3) go back to 2, and 0 or 1 become 0. For states [1, 2, 3, 0] the result is [0, 2, 2, 0].
     */
    private void clearSelectStates(boolean isParent) {
        if (isParent) {
            for (int i = 0; i < parentItems.size(); i++) {
                if (parentItems.get(i).getIsSelect() != 2) {
                    if (parentItems.get(i).getIsSelect() == 3) {
                        parentItems.get(i).setIsSelect(2);
                    } else {
                        parentItems.get(i).setIsSelect(0);
                    }
                }
            }
        } else {
            for (int i = 0; i < sonItems.size(); i++) {
                if (sonItems.get(i).getIsSelect() != 2) {
                    if (sonItems.get(i).getIsSelect() == 3) {
                        sonItems.get(i).setIsSelect(2);
                    } else {
                        sonItems.get(i).setIsSelect(0);
                    }
                }
            }
        }
    }

    /**
     * Adapter positions of the pending ends. They are copied onto each new line and reset to -1
     * once the line is made.
     */
    private int lineParentPosition = -1;
    private int lineSonPosition = -1;

    /**
     * Measures the tapped item's connection point, stores it as the parent or son end, and then
     * tries two ways to finish a line from the stored ends. The child index subtracts the first
     * visible position when that is positive: position 9 with 4 first visible reads child 5.
     */
    private void drawSelectedLine(int position, boolean isParent) {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int linePosition = firstPosition > 0 ? position - firstPosition : position;
        View itemView = layoutManager.getChildAt(linePosition);
        View mContent = null;
        View mTitle = null;
        if (!CheckUtil.isEmpty(itemView)) {
            mContent = itemView.findViewById(R.id.img_line_layout);
            mTitle = itemView.findViewById(R.id.img_line_word_item_parent_layout);
            int width = mTitle.getWidth();
            int height = mTitle.getHeight();
            int top = mContent.getTop();
            int left = mContent.getLeft();
            int padding_top = mTitle.getTop();
            int padding_left = mTitle.getLeft();
            if (isParent) {
                // 连接点 X1
                parentX = left + width + padding_left + 6;
                // 连接点 Y1
                parentY = top + padding_top + height / 2;
                lineParentPosition = position;
            } else {
                // 连接点 X2
                sonX = left + padding_left - 6;
                // 连接点 Y2
                sonY = top + padding_top + height / 2;
                lineSonPosition = position;
            }
            // First case: both sides freshly picked (state 1). Both become 2, and the links and
            // userAnswers are updated for the mode. The answer is saved and all pending state is
            // reset, which also stops the second case below from firing for the same taps.
            if (selectedParentIndex >= 0 &&
                    selectedSonIndex >= 0 &&
                    !CheckUtil.isEmpty(parentItems) &&
                    selectedParentIndex < parentItems.size() &&
                    !CheckUtil.isEmpty(sonItems) &&
                    selectedSonIndex < sonItems.size()) {
                if (parentItems.get(selectedParentIndex).getIsSelect() == 1 &&
                        sonItems.get(selectedSonIndex).getIsSelect() == 1) {
                    LineEntity lineEntity = new LineEntity(
                            parentX,
                            parentY,
                            sonX,
                            sonY,
                            getLineColor(0));
                    lineEntity.setParentPosition(lineParentPosition);
                    lineEntity.setSonPosition(lineSonPosition);
                    drawView.setPaintLineList(lineEntity);
                    parentItems.get(selectedParentIndex).setIsSelect(2);
                    String saveUseKey = SmallAnswerType4.formatKey(selectedParentIndex);
                    sonItems.get(selectedSonIndex).setIsSelect(2);
                    String saveUseValue = SmallAnswerType4.formatValue(selectedSonIndex);
                    if (isMoreSelect) {
                        if (parentIsMajor) {
                            parentItems.get(selectedParentIndex).setSonIndex(selectedSonIndex);
                            sonItems.get(selectedSonIndex)
                                    .getParentsIndexList()
                                    .add(selectedParentIndex);
                        } else {
                            parentItems.get(selectedParentIndex)
                                    .getSonsIndexList()
                                    .add(selectedSonIndex);
                            sonItems.get(selectedSonIndex).setParentIndex(selectedParentIndex);
                        }
                        userAnswers = SmallAnswerType4.saveUserAnswerMoreSelect(
                                parentIsMajor,
                                saveUseKey,
                                saveUseValue,
                                userAnswers);
                    } else {
                        parentItems.get(selectedParentIndex).setSonIndex(selectedSonIndex);
                        sonItems.get(selectedSonIndex).setParentIndex(selectedParentIndex);
                        userAnswers = SmallAnswerType4.saveUserAnswer(
                                saveUseKey,
                                saveUseValue,
                                userAnswers);
                    }
                    saveAnswer();
                    lineEntities = drawView.getXyList();
                    selectedParentIndex = -1;
                    selectedSonIndex = -1;
                    parentChecked = false;
                    sonChecked = false;
                    lineParentPosition = -1;
                    lineSonPosition = -1;
                }
            }
            // Second case, multi-select only: a new pick on the longer side joins an item on the
            // shorter side that is already joined and tapped again (state 3). With more parents
            // this is parent 1 with son 3, so the son gathers another parent; with more sons it is
            // parent 3 with son 1.
            if (isMoreSelect &&
                    selectedParentIndex >= 0 &&
                    selectedSonIndex >= 0 &&
                    !CheckUtil.isEmpty(parentItems) &&
                    selectedParentIndex < parentItems.size() &&
                    !CheckUtil.isEmpty(sonItems) &&
                    selectedSonIndex < sonItems.size()) {
                boolean isDrawLine = false;
                if (parentIsMajor) {
                    if (parentItems.get(selectedParentIndex).getIsSelect() == 1 && sonItems.get(selectedSonIndex).getIsSelect() == 3) {
                        isDrawLine = true;
                    }
                } else {
                    if (parentItems.get(selectedParentIndex).getIsSelect() == 3 && sonItems.get(selectedSonIndex).getIsSelect() == 1) {
                        isDrawLine = true;
                    }
                }
                if (isDrawLine) {
                    LineEntity lineEntity = new LineEntity(
                            parentX,
                            parentY,
                            sonX,
                            sonY,
                            getLineColor(0));
                    lineEntity.setParentPosition(lineParentPosition);
                    lineEntity.setSonPosition(lineSonPosition);
                    drawView.setPaintLineList(lineEntity);
                    parentItems.get(selectedParentIndex).setIsSelect(2);
                    String saveUseKey = SmallAnswerType4.formatKey(selectedParentIndex);
                    sonItems.get(selectedSonIndex).setIsSelect(2);
                    String saveUseValue = SmallAnswerType4.formatValue(selectedSonIndex);
                    if (parentIsMajor) {
                        parentItems.get(selectedParentIndex).setSonIndex(selectedSonIndex);
                        sonItems.get(selectedSonIndex)
                                .getParentsIndexList()
                                .add(selectedParentIndex);
                    } else {
                        parentItems.get(selectedParentIndex)
                                .getSonsIndexList()
                                .add(selectedSonIndex);
                        sonItems.get(selectedSonIndex).setParentIndex(selectedParentIndex);
                    }
                    // Pending state is cleared before saving; saveUseKey and saveUseValue were
                    // already taken from the indexes above.
                    selectedParentIndex = -1;
                    selectedSonIndex = -1;
                    parentChecked = false;
                    sonChecked = false;
                    lineParentPosition = -1;
                    lineSonPosition = -1;
                    userAnswers = SmallAnswerType4.saveUserAnswerMoreSelect(
                            parentIsMajor,
                            saveUseKey,
                            saveUseValue,
                            userAnswers);
                    saveAnswer();
                    lineEntities = drawView.getXyList();
                }
            }
        }
    }

    /**
     * Writes userAnswers as JSON into the question, then sets isdo and istrue from them.
     * Multi-select scores with isTrueMoreSelect against rightAnswers, and one-to-one with isTrue.
     * It is called after each join and each unlink in this file.
     */
    private void saveAnswer() {
        String useranswer = SmallAnswerType4.formatUserAnswerToJson(userAnswers);
        activity.getQuestion(pageIndex, questionIndex).setUseranswer(useranswer);
        activity.getQuestion(pageIndex, questionIndex).setIsdo(SmallAnswerType4.isDo(userAnswers));
        if (isMoreSelect) {
            String istrue = SmallAnswerType4.isTrueMoreSelect(userAnswers, rightAnswers);
            activity.getQuestion(pageIndex, questionIndex).setIstrue(istrue);
        } else {
            activity.getQuestion(pageIndex, questionIndex).setIstrue(SmallAnswerType4.isTrue(userAnswers
                    , rightAnswers));
        }
    }

    /**
     * These overrides are empty, so base-type calls to reset or update an item leave this view
     * unchanged.
     */
    @Override
    public void resetItem(int position) {
    }

    @Override
    public void onReset() {

    }

    @Override
    public void updateItem(int position) {

    }

    /**
     * Returns the spec size under EXACTLY or AT_MOST, and the given width only under UNSPECIFIED.
     * An AT_MOST spec of 500 returns 500 even for a width of 300.
     */
    private int measureWidth(int width, int widthMeasureSpec) {
        int result = width;
        int specSizeWidth;
        int specModeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
        if (specModeWidth == MeasureSpec.EXACTLY || specModeWidth == MeasureSpec.AT_MOST) {
            specSizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            result = specSizeWidth;

        }
        return result;
    }

    /**
     * Same rule as measureWidth, applied to heights: the spec size wins unless the mode is
     * UNSPECIFIED.
     */
    private int measureHeight(int height, int heightMeasureSpec) {
        int result = height;
        int specSizeHeight;
        int specModeHeight = View.MeasureSpec.getMode(heightMeasureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY || specModeHeight == MeasureSpec.AT_MOST) {
            specSizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            result = specSizeHeight;

        }
        return result;
    }

    /**
     * Adds no drawing of its own beyond the superclass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
