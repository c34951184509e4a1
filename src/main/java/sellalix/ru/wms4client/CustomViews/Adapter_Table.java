/*
 * Feeds a ListView with table rows held as ContentValues and supports text search. mColumns and
 * mWeights map keys "1".."n" to a column name and a layout weight. Each row is built as a
 * horizontal LinearLayout with one TextView per column, and the current search words are
 * highlighted in green. getFilter narrows mList into sortedList and stores the search text in
 * textToHighlight, which getView then reads. convertSelectedPosition maps a position in the
 * filtered list back to the full list.
 */
package sellalix.ru.wms4client.CustomViews;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.UI_Manager;

public class Adapter_Table extends BaseAdapter implements Filterable {

    /**
     * mList is the full data set and is never modified here. sortedList is what getCount, getItem
     * and getView read.
     */
    private ArrayList<ContentValues> mList;
    private ArrayList<ContentValues> sortedList;
    private ContentValues mColumns;
    private ContentValues mWeights;
    private UI_Manager mManager;
    private Context mContext;

    /**
     * Lowercased, trimmed search text from the last filtering; empty means no highlighting.
     */
    private String textToHighlight = "";

    public Adapter_Table(Context context, ArrayList<ContentValues> list, ContentValues columns, ContentValues weights, UI_Manager manager){
        mColumns = columns;
        mWeights = weights;
        mManager = manager;
        mContext = context;
        mList = list;

        // Until the first filtering, both fields reference the same list, so the whole table is
        // shown.
        sortedList = mList;
    }

    @Override
    public int getCount() {
        return sortedList.size();
    }

    @Override
    public Object getItem(int position) {
        return sortedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Родительский ЛинейныйЛэйаут
        LinearLayout parentView = new LinearLayout(mContext);
        parentView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        parentView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_END);
        parentView.setDividerDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider_vertical));

        //Получаем данные строки таблицы
        ContentValues mDataRow = sortedList.get(position);

        //Количество элементов будет равно количеству колонок
        int size = mColumns.size();

        //Создаем вспомогательный массив, который будет хранить в себе список слов для поиска, как только слово будет отображено оно будет убираться из массива
        ArrayList<String> substitutionList = new ArrayList<>(Arrays.asList(textToHighlight.split(" +")));

        //Цикл перебора всех полей строки таблицы
        for(int i = 0; i < size; i++) {
            //Текущая колонка
            String mColumn = mColumns.getAsString(Integer.toString(i + 1));
            //Текущий вес
            int mWeight = mWeights.getAsInteger(Integer.toString(i + 1));
            //Текущее значение ячейки таблицы
            String mValue = mDataRow.getAsString(mColumn);


            //Создание объекта UI для отображения данных таблицы
            TextView mDataCell = new TextView(mContext);
            //Установка аттрибутов ячейки таблицы
            mManager.setUITableRowItemAttributes(mDataCell, mWeight);
            //Устанавливаем фон ячейки таблицы
            mDataCell.setBackgroundResource(R.drawable.table_item);

            if (!textToHighlight.isEmpty()) {
                //Выделяем подстроку
                SpannableString spannableString = new SpannableString(mValue);


                // A search with spaces highlights each word once. A search without spaces
                // highlights every occurrence of the whole text.
                if (textToHighlight.contains(" ")) {
                    // Iterates over a copy because found words are removed from substitutionList
                    // during the loop.
                    for (String substitution : new ArrayList<>(substitutionList)) {
                        int startPosition = mValue.toLowerCase().indexOf(substitution);
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.GREEN);
                        Log.d("SEARCH_ADAPTER", mValue + " --- " + startPosition + " --- " + substitution);
                        if (startPosition >= 0) {
                            // The matched token is overwritten with spaces of the same length.
                            // Span positions therefore still match spannableString, which was
                            // built from the unmodified text, and the same token cannot be matched
                            // again. For example, a search of "a a" on the cell "a b" highlights
                            // only the first "a".
                            mValue = replaceFirstEntrance(mValue, substitution);
                            substitutionList.remove(substitution);
                            spannableString.setSpan(backgroundColorSpan, startPosition, startPosition + substitution.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else {
                    // indexesOf may return -1 or repeated positions, so only non-negative starts
                    // get a span.
                    ArrayList<Integer> positions = indexesOf(mValue, textToHighlight);
                    for (int startPosition : positions) {
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.GREEN);
                        if (startPosition >= 0) {
                            spannableString.setSpan(backgroundColorSpan, startPosition, startPosition + textToHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                mDataCell.setText(spannableString);
            } else {
                mDataCell.setText(mValue);
            }

            parentView.addView(mDataCell);

            //Если это выбранный элемент
            if (position == AppData.mSelectedPosition){
                mDataCell.setBackgroundColor(Color.parseColor("#FF8C00"));
                mDataCell.setTextColor(Color.BLACK);
            }
        }

        return parentView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A blank query restores the full list and clears highlighting.
                if (constraint.toString().isBlank()) {
                    filterResults.values = mList;
                    filterResults.count = mList.size();
                    textToHighlight = "";
                } else {
                    ArrayList<ContentValues> resultList = new ArrayList<>();
                    String searchStr = constraint.toString().trim().toLowerCase();
                    for (ContentValues values : mList) {
                        int size = mColumns.size();
                        String rowText = "";
                        for (int i = 0; i < size; i++) {
                            // Joins all column values of the row, lowercased and each preceded by
                            // a space, into one string to search in.
                            rowText += " " + values.getAsString(mColumns.getAsString(Integer.toString(i + 1))).toLowerCase();
                        }

                        // With several words, a row matches only if every word is found, and each
                        // found word removes its whole token. For example, the row "red box" is
                        // rejected for "red red" because the second "red" no longer finds a token.
                        if (searchStr.contains(" ")) {
                            String[] substrings = searchStr.split(" +");
                            // Rows are skipped outright when the split yields fewer than two
                            // words.
                            if (substrings.length < 2) {
                                continue;
                            }

                            boolean containsAll = true;
                            for (int j = 0; containsAll && j < substrings.length; j++) {
                                String substring = substrings[j];
                                containsAll = rowText.toLowerCase(Locale.getDefault()).contains(substring);
                                if (containsAll) {
                                    rowText = removeFirstEntrance(rowText, substring);
                                }
                            }
                            if (containsAll) {
                                resultList.add(values);
                            }
                        } else {
                            if (rowText.toLowerCase(Locale.getDefault()).contains(searchStr)) {
                                resultList.add(values);
                            }
                        }
                    }

                    filterResults.values = resultList;
                    filterResults.count = resultList.size();

                    // Stored during filtering so that getView, run after publishResults,
                    // highlights the same words that selected the rows.
                    textToHighlight = searchStr;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //Установка новых данных для отображения
                sortedList = (ArrayList<ContentValues>) results.values;
                //Установка нулевого значения для отображения результата
                AppData.mSelectedPosition = 0;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the filtered row in mList with indexOf, which compares ContentValues by content, so
     * identical rows map to the first one.
     */
    public int convertSelectedPosition(int selectedPosition){
        ContentValues values = sortedList.get(selectedPosition);
        return mList.indexOf(values);
    }

    /**
     * Records the next case-insensitive match from each offset and then advances by the needle
     * length. For example, the haystack "abcab" with the needle "ab" gives [0, 3, -1]. The needle
     * must be non-empty, or the offset never advances.
     */
    private ArrayList<Integer> indexesOf(String haystack, String needle) {
        ArrayList<Integer> list = new ArrayList<>();
        int offset = 0;

        while (offset < haystack.length()) {
            list.add(haystack.toLowerCase().indexOf(needle.toLowerCase(), offset));
            offset += needle.length();
        }
        return list;
    }

    /**
     * Removes the first whitespace-delimited token that contains substr, with its surrounding
     * whitespace, and leaves a single space so neighbouring tokens stay apart. For example, " red
     * box" becomes " box".
     */
    private String removeFirstEntrance(String text, String substr) {
        Pattern pattern = Pattern.compile("\\s*\\S*(" + Pattern.quote(substr) + ")\\S*\\s*");
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            text = matcher.replaceFirst(" ");
        }
        return text;
    }

    /**
     * Same match as removeFirstEntrance, but it is replaced with the same number of spaces so the
     * string length and later indexes stay unchanged. For example, "red box" becomes "    box".
     */
    private String replaceFirstEntrance(String text, String substr) {
        Pattern pattern = Pattern.compile("\\s*\\S*(" + Pattern.quote(substr) + ")\\S*\\s*");
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            int diff = matcher.end() - matcher.start();
            String replacer = "";
            for (int i = 0; i < diff; i++) {
                replacer += " ";
            }
            text = matcher.replaceFirst(replacer);
        }
        return text;
    }
}
