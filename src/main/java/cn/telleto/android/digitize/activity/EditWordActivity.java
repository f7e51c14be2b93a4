/*
 * Lets the user select words of one category and either delete them or move them into another
 * category. onCreate reads the serialized CategoryFilter "CF" and the "UID" extra. It then fills
 * the wordList field with candidate target categories, minus the current one, and reloadList loads
 * the words using the filter's table, auth, category id, sort key and direction. Checkbox clicks
 * maintain selectedItems, keyed by row position, and updateButtons enables delete for any
 * selection but move only when targets exist. Both dialogs gather the selected entries from that
 * map, and each successful action clears the selection, reloads and sets changed, which onPause
 * hands to the application.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.wys_modern_german.R;

import welderex.hub.AppPreferences2;
import welderex.hub.CategoryAdapter;
import welderex.hub.CategoryFilter;
import welderex.hub.CategoryItem;
import welderex.hub.DialogToastHelper;
import welderex.hub.DrawableUtils;
import welderex.hub.MemoDatabase;
import welderex.hub.MemoEntry;
import welderex.hub.WordListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditWordActivity extends BaseActivity implements View.OnClickListener
{
    private TextView titleText;
    private Button leftButton;
    private Button deleteButton;
    private Button moveButton;

    private ListView listView;
    private WordListAdapter adapter;
    /**
     * Selected words keyed by adapter position, taken from the checkbox tag. A null map means
     * nothing is selected.
     */
    private HashMap<Integer, MemoEntry> selectedItems = null;
    /**
     * Describes the category being edited. When it is null, the word list is empty, the title is
     * left unchanged and the move dialog does not open.
     */
    private CategoryFilter groupInfo = null;
    /**
     * Holds the CategoryItem targets offered by the move dialog. It is filled once in onCreate,
     * with the current category removed.
     */
    List<CategoryItem>  wordList = null;
    /**
     * Set after every successful delete or move and never reset, so once any change has happened,
     * onPause reports true for the rest of the activity's life.
     */
    private boolean changed = false;
    
    private void showDeleteDialog()
    {
    	final Dialog dialog = new Dialog(this, R.style.MyDialog);
    	View deleteView = View.inflate(this,R.layout.dialog_text, null);
    	TextView diaTextView = (TextView)deleteView.findViewById(R.id.dialog_content_text);
    	diaTextView.setText(R.string.word_delete_confirmation);
        Button okButton = (Button) deleteView.findViewById(R.id.sureBtn);
        okButton.setOnClickListener(new View.OnClickListener()
	     {
	         @Override
	         public void onClick(View v)
	         {
	             dialog.dismiss();

	             List<MemoEntry> list = null;
	             Object[] keys = selectedItems.keySet().toArray();
	             for (Object key:keys)
	             {
	                 MemoEntry entry = selectedItems.get((Integer)key);
	                 if (entry != null)
	                 {
	                     if (list == null)
	                     {
	                         list = new ArrayList<MemoEntry>();
	                     }
	                     list.add(entry);
	                 }
	             }
	             // Deletion runs against the filter's table name, so the words are removed from
	             // the table of the category being edited.
	             boolean ok = MemoDatabase.deleteWords(list, groupInfo.getTableName());
	             if (ok)
	             {
	            	 
	            	 DialogToastHelper.getInstance().showToastResId(EditWordActivity.this, R.string.memo_delword_success, 1000);
	                 selectedItems = null;
	                 reloadList();
	                 changed = true;
	             }
	             else
	             {
	            	 DialogToastHelper.getInstance().showToastResId(EditWordActivity.this, R.string.memo_delword_fail, 1000);
	             }
	         }
	     });

	     Button cancelButton = (Button) deleteView.findViewById(R.id.cancelBtn);
	     cancelButton.setOnClickListener(new View.OnClickListener()
	     {
	         @Override
	         public void onClick(View v)
	         {
	             dialog.dismiss();
	         }
	     });
    	dialog.show();
    	dialog.setContentView(deleteView);
    }
    
    
    private void showMoveDialog()
    {
        // With no targets or no filter, the method returns without showing anything.
        if (wordList == null || (wordList.size() < 0) || (groupInfo == null))
        {
            return;
        }
        
    	final Dialog dialog = new Dialog(this, R.style.MyDialog);
    	View categoryView = View.inflate(this,R.layout.dialog_list, null);
    	TextView diaTextView = (TextView)categoryView.findViewById(R.id.dialog_title_text);
    	diaTextView.setText(getString(R.string.move_word));
    	 ListView dialogListView = (ListView)categoryView.findViewById(R.id.dialog_list);
         final CategoryAdapter categoryAdapter = new CategoryAdapter(this);
         dialogListView.setAdapter(categoryAdapter);
         // The move dialog lists the target categories built in onCreate.
         categoryAdapter.setItems(wordList);
         dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
             @Override
             public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
             {
                 CategoryItem item = (CategoryItem)categoryAdapter.getItem(position);
                 // Tapping a row stores its category id as the default category in AppPreferences2
                 // and redraws the list. The confirm handler later reads
                 // categoryAdapter.getSelectedItem() as the destination.
                 AppPreferences2.getInstance().setDefaultCategoryId(item.getCategoryId());
                 categoryAdapter.notifyDataSetChanged();
             }
         });
    	Button okButton = (Button) categoryView.findViewById(R.id.sureBtn);
    	okButton.setOnClickListener(new View.OnClickListener()
	     {
	         @Override
	         public void onClick(View v)
	         {
	             dialog.dismiss();
	             
	             List<MemoEntry> list = null;
                 // Selected entries are gathered the same way as in the delete dialog, following
                 // the map's key order.
                 Object[] keys = selectedItems.keySet().toArray();
                 for (Object key:keys)
                 {
                     MemoEntry entry = selectedItems.get((Integer)key);
                     if (entry != null)
                     {
                         if (list == null)
                         {
                             list = new ArrayList<MemoEntry>();
                         }
                         list.add(entry);
                     }
                 }

                 CategoryItem target = categoryAdapter.getSelectedItem();
                 // The source filter and the destination item are passed together, so
                 // updateWordsBatch receives both ends of the move.
                 boolean ok = MemoDatabase.updateWordsBatch(list, groupInfo, target);
                 if (ok)
                 {
                     DialogToastHelper.getInstance().showToastResId(EditWordActivity.this, R.string.move_word_success, 1000);
                     selectedItems = null;
                     reloadList();
                     changed = true;
                 }
                 else
                 {
                     DialogToastHelper.getInstance().showToastResId(EditWordActivity.this, R.string.move_word_fail, 1000);
                 }
	         }
	     });

    	 Button cancelButton = (Button) categoryView.findViewById(R.id.cancelBtn);
	     cancelButton.setOnClickListener(new View.OnClickListener()
	     {
	         @Override
	         public void onClick(View v)
	         {
	             dialog.dismiss();
	         }
	     });
    	dialog.show();
    	dialog.setContentView(categoryView);
    }
        
    private void reloadList()
    {
        // This local list shadows the field of the same name. The move-target field is left
        // untouched, so updateButtons still tests the targets.
        List<MemoEntry> wordList = null;
        if (groupInfo != null)
        {
            titleText.setText(groupInfo.getName());
            // The final false is passed through to loadSortedWords unchanged.
            wordList = MemoDatabase.loadSortedWords(groupInfo.getTableName(), groupInfo.getAuth(), groupInfo.getCategoryId(), groupInfo.getSort(), groupInfo.isDescending(), false);
        }
        adapter.setData(wordList);
        updateButtons();
    }

    public void updateButtons()
    {
        if (selectedItems != null && selectedItems.size() > 0)
        {
            // Move is enabled only when at least one other category exists. For example, a user
            // with a single category can delete words but cannot move them.
            if (wordList != null && wordList.size() > 0)
            {
                moveButton.setClickable(true);
                moveButton.setBackgroundResource(R.drawable.image_recate_p);
            }
            else
            {
                moveButton.setClickable(false);
                moveButton.setBackgroundResource(R.drawable.image_recate_n);
            }
            deleteButton.setClickable(true);
            deleteButton.setBackgroundResource(R.drawable.image_delcate_p);
        }
        else
        {
            deleteButton.setClickable(false);
            deleteButton.setBackgroundResource(R.drawable.image_delcate_n);
            moveButton.setClickable(false);
            moveButton.setBackgroundResource(R.drawable.image_recate_n);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_btn:
            {
                finish();
                break;
            }
            case R.id.btn_delete:
            {
                showDeleteDialog();
                break;
            }
            case R.id.btn_recaterlory:
            {
                showMoveDialog();
                break;
            }
            case R.id.wordDelte:
            {
                CheckBox cb = (CheckBox)v;
                int tag = (Integer)cb.getTag();
                // The tag is the row position, and the map mirrors the item's selected flag
                // exactly as in the category editor.
                MemoEntry item = (MemoEntry)adapter.getItem(tag);
                
                boolean checked = !item.isSelected();
                item.setSelected(checked);
                if (selectedItems == null)
                {
                    selectedItems = new HashMap<Integer, MemoEntry>();
                }
                if (item.isSelected())
                {
                    selectedItems.put(tag, item);
                }
                else
                {
                    selectedItems.remove(tag);
                }
                updateButtons();
                break;
            }
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_word_layout);

        titleText = (TextView)findViewById(R.id.centerTitle);
        leftButton = (Button)findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        findViewById(R.id.wordEditContentView).setBackgroundDrawable(DrawableUtils.getDrawable(this, R.drawable.image_main_bg));
        
        deleteButton = (Button)findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (Button)findViewById(R.id.btn_recaterlory);
        moveButton.setOnClickListener(this);

        listView = (ListView)findViewById(R.id.wordEditListView);
        adapter = new WordListAdapter(this, this);
        listView.setAdapter(adapter);

        Intent intent = this.getIntent();
        // The filter travels as a Serializable extra and is null when the caller did not supply
        // it.
        groupInfo = (CategoryFilter)intent.getSerializableExtra("CF");
        
        String uid = intent.getStringExtra("UID");
        // A null or empty uid selects the local categories; otherwise the user's categories are
        // loaded.
        if (uid != null && uid.length() > 0)
        {
            wordList = MemoDatabase.getCategories(uid, false);
        }
        else
        {
            wordList = MemoDatabase.getLocalCategories();
        }
        // the current category is not offered as a move target
        if (wordList != null && wordList.size() > 0)
        {
            if (groupInfo != null)
            {
                int categoryId = groupInfo.getCategoryId();
                // Only the first category with a matching id is removed, and the loop stops right
                // after it. For example, target ids [1, 4, 7] with current id 4 become [1, 7].
                // Breaking at once also avoids stepping past the element that shifts into index i.
                for (int i=0;i<wordList.size();i++)
                {
                    if (categoryId == wordList.get(i).getCategoryId())
                    {
                        wordList.remove(i);
                        break;
                    }
                }
            }
        }
        // This call must come after groupInfo and the target field are set, because updateButtons
        // reads the field.
        reloadList();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key finishes the activity and consumes the event.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // This runs on every pause, so it also passes false when nothing has changed.
        DigitizeApplication.getInstance().setForceUpdate(changed);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
