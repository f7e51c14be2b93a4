/*
 * Lets the user tick categories for deletion and rename a single category, with the list loaded
 * from and written back to MemoDatabase. onCreate reads the "UID" and "USERNAME" extras and builds
 * CategoryAdapter2 with this activity as the row click listener. It then calls reloadList, which
 * picks either the user's categories or the local ones and refreshes the delete button. Checkbox
 * clicks toggle each item's selected flag and keep selectedItems, keyed by list position, in step
 * with it. The delete dialog reads that map, while a rename edits the item and its row view in
 * place without reloading.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.wys_modern_german.R;

import welderex.hub.CategoryAdapter2;
import welderex.hub.CategoryItem;
import welderex.hub.DialogToastHelper;
import welderex.hub.DrawableUtils;
import welderex.hub.MemoDatabase;
import welderex.hub.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditCatergloryActivity extends BaseActivity implements View.OnClickListener
{

    private TextView titleText;
    private Button leftButton;
    private Button deleteButton;
    private ListView listView;
    private CategoryAdapter2 adapter;
    /**
     * Selected categories keyed by their adapter position, which is the checkbox tag. It is null
     * until the first checkbox click and again after a successful delete, and updateDeleteButton
     * treats null the same as an empty map.
     */
    private HashMap<Integer, CategoryItem> selectedItems = null;
    /**
     * Filled from the "UID" extra in onCreate. A null or empty value makes reloadList load the
     * local categories and show the generic title.
     */
    private String uid = "";
    private String userName = "";
    
    /*
     *  show delete dialog
     * 
     * */
    
    private void showDeleteDialog()
    {
    	// The content view is attached only after show(), and both buttons dismiss this same final
    	// dialog from inside their listeners.
    	final Dialog dialog = new Dialog(EditCatergloryActivity.this, R.style.MyDialog);
    	View deleteView = View.inflate(this,R.layout.dialog_text, null);
    	TextView diaTextView = (TextView)deleteView.findViewById(R.id.dialog_content_text);
    	diaTextView.setText(R.string.confirm_delete_category);
		 Button okButton = (Button) deleteView.findViewById(R.id.sureBtn);
	     okButton.setOnClickListener(new View.OnClickListener()
	     {
	         @Override
	         public void onClick(View v)
	         {
	             dialog.dismiss();

	             // The list stays null when no selected entry is non-null, and it is passed to
	             // deleteCategories as it stands.
	             List<CategoryItem> list = null;
	             // Items are collected in the HashMap's key iteration order, which need not match
	             // the order of the rows on screen.
	             Object[] keys = selectedItems.keySet().toArray();
	             for (Object key:keys)
	             {
	                 CategoryItem item = selectedItems.get((Integer)key);
	                 if (item != null)
	                 {
	                     if (list == null)
	                     {
	                         list = new ArrayList<CategoryItem>();
	                     }
	                     list.add(item);
	                 }
	             }

	             boolean ok = MemoDatabase.deleteCategories(list);
	             if (ok)
	             {
	            	 DialogToastHelper.getInstance().showToastResId(EditCatergloryActivity.this, R.string.category_delete_success, 1000);
	                 // Dropping the whole map clears the selection. reloadList then gives the
	                 // adapter freshly loaded items, and updateDeleteButton sees null and disables
	                 // the button.
	                 selectedItems = null;
	                 reloadList();
	             }
	             else
	             {
	            	 DialogToastHelper.getInstance().showToastResId(EditCatergloryActivity.this, R.string.category_delete_fail, 1000);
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
    
    
    /*
     *  show rename dialog
     * 
     * */
    
    private void showRenameDialog(int position, final CategoryAdapter2.CategoryViewHolder holder)
    {
        // Both the item and the row holder are required, because a successful rename updates the
        // row's text directly instead of reloading the list.
        final CategoryItem item = (CategoryItem)adapter.getItem(position);
        if (item == null || holder == null)
        {
            return;
        }
        final Dialog dialog = new Dialog(EditCatergloryActivity.this, R.style.MyDialog);
    	View renameView = View.inflate(this,R.layout.dialog_edittext, null);
    	final EditText editText = (EditText)renameView.findViewById(R.id.dialog_content_edittext);
    	TextView diaTextView = (TextView)renameView.findViewById(R.id.dialog_title_text);
    	diaTextView.setText(R.string.memo_category_rename_tip);
    	editText.setSelectAllOnFocus(true);
    	editText.setText(item.getName());
    	// The cursor is placed after the last character, and setSelectAllOnFocus selects the whole
    	// name when the field gains focus.
    	editText.setSelection(item.getName().length());
    	Button okButton = (Button) renameView.findViewById(R.id.sureBtn);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String _name = editText.getText().toString();
                // The sanitized text is what gets checked and stored. A null or empty result falls
                // through to the empty-name toast and leaves the dialog open.
                _name = StringUtils.sanitize(_name);
                if (_name != null && _name.length() != 0)
                {
                	// The limit counts bytes in the platform default charset, not characters. For
                	// example, 24 ASCII letters pass but 25 fail, and a multi-byte character uses
                	// up more than one unit. The dialog stays open so the name can be shortened.
                	if(_name.getBytes().length > 24)
                	{
                		DialogToastHelper.getInstance().showToastResId(EditCatergloryActivity.this, R.string.category_add_cateName_maxLength, 1000);
                		return ;
                	}
                    // Submitting an unchanged name only shows a toast and keeps the dialog open.
                    if(_name.equals(item.getName()))
                    {
                    	DialogToastHelper.getInstance().showToastResId(EditCatergloryActivity.this, R.string.category_cateName_same, 1000);
                        return ;
                    }
                    //check if category name already exists.
                    if (MemoDatabase.categoryExists(item.getAuth(), _name))
                    {
                    	// Existence is checked within the item's own auth value. Unlike the other
                    	// rejections, this one also closes the dialog.
                    	DialogToastHelper.getInstance().showToastResId(EditCatergloryActivity.this, R.string.category_exists, 1000);
                    	dialog.dismiss();
                        return ;
                    }
                    
                    item.getStat();
                    // local categories (uid "0") get type 1, others type 2
                    int newTp = 2;
                    if ("0".equals(item.getAuth()))
                    {
                        newTp = 1;
                    }
                    // The category is addressed by its number. On success, the in-memory item and
                    // the visible row are updated rather than reloading the list, so the entries
                    // in selectedItems stay as they are.
                    boolean ok = MemoDatabase.updateCategory(item.getNum(), newTp, _name);
                    if (ok)
                    {
                    	DialogToastHelper.getInstance().showToastResId(EditCatergloryActivity.this, R.string.category_rename_success, 1000);
                        holder.nameText.setText(_name);
                        item.setName(_name);
                        // The time and stat fields are set locally to mirror the stored change,
                        // with the time taken from StringUtils.now().
                        item.setTime(StringUtils.now());
                        item.setStat(newTp);
                    }
                    else
                    {
                    	DialogToastHelper.getInstance().showToastResId(EditCatergloryActivity.this, R.string.category_rename_fail, 1000);
                    }
                    // The dialog closes after the update call whether it succeeded or failed.
                    dialog.dismiss();
                }
                else 
                {
                	DialogToastHelper.getInstance().showToastResId(EditCatergloryActivity.this, R.string.category_add_cateName_isNull, 1000);
                }
            }
        });

        Button cancelButton = (Button) renameView.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    	dialog.show();
    	dialog.setContentView(renameView);
    }
    
    
    /*
     * 
     *  enable the delete button only when at least one category is selected
     * 
     * */
    
    private void updateDeleteButton()
    {
        // A null map and an empty map both count as having no selection.
        if (selectedItems != null && selectedItems.size() > 0)
        {
            // Clickability and the background switch together, using the _p drawable when the
            // button is enabled and the _n drawable when it is disabled.
            deleteButton.setClickable(true);
            deleteButton.setBackgroundResource(R.drawable.image_delcate_p);
        }
        else
        {
            deleteButton.setClickable(false);
            deleteButton.setBackgroundResource(R.drawable.image_delcate_n);
        }
    }
    

    private void reloadList()
    {
        // The user name becomes the title only when both uid and userName are non-empty. Otherwise
        // the generic memo title is shown.
        if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(userName))
        {
            titleText.setText(R.string.memo);
        }
        else
        {
            titleText.setText(userName);
        }

        List<CategoryItem> list = null;
        // The data source depends only on uid. A uid with an empty userName therefore loads that
        // user's categories under the generic title.
        if (!StringUtils.isEmpty(uid))
        {
            list = MemoDatabase.getCategories(uid, false);
        }
        else
        {
            list = MemoDatabase.getLocalCategories();
        }

        // selectedItems is not cleared here. A caller that needs a clean selection must reset it
        // first, as the delete path does before calling this.
        adapter.setData(list);
        updateDeleteButton();
    }



    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_delete:
                 showDeleteDialog();
                break;
            case R.id.categoryDelte:
            {
                // The checkbox tag holds the row position that becomes the key into selectedItems.
                CheckBox cb = (CheckBox)v;
                int tag = (Integer)cb.getTag();
                CategoryItem item = (CategoryItem)adapter.getItem(tag);
                
                // The item's selected flag is the source of truth, and the map mirrors it. For
                // example, clicking row 3 twice first puts key 3 and then removes it.
                boolean checked = !item.isSelected();
                item.setSelected(checked);
                if (selectedItems == null)
                {
                    selectedItems = new HashMap<Integer, CategoryItem>();
                }
                if (item.isSelected())
                {
                    selectedItems.put(tag, item);
                }
                else
                {
                    selectedItems.remove(tag);
                }
                updateDeleteButton();
                break;
            }
            case R.id.renameCategroy:
            {
                Button btn = (Button)v;
                int tag = (Integer)btn.getTag();
                // The button's parent row view carries the view holder as its tag. The holder is
                // passed on so a rename can update the row text.
                CategoryAdapter2.CategoryViewHolder holder = (CategoryAdapter2.CategoryViewHolder)((View)btn.getParent()).getTag();
                showRenameDialog(tag, holder);
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_caterglory_layout);
        titleText = (TextView)findViewById(R.id.centerTitle);
        leftButton = (Button)findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        findViewById(R.id.categoryEditContentView).setBackgroundDrawable(DrawableUtils.getDrawable(this, R.drawable.image_main_bg));
        
        deleteButton = (Button)findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        // The button starts disabled, and the updateDeleteButton call reached through reloadList
        // sets its state again.
        deleteButton.setClickable(false);

        listView = (ListView)findViewById(R.id.categoryEditListView);
        adapter = new CategoryAdapter2(this, this);
        listView.setAdapter(adapter);

        Intent intent = this.getIntent();
        // A missing extra yields null, which reloadList passes to StringUtils.isEmpty.
        uid = intent.getStringExtra("UID");
        userName = intent.getStringExtra("USERNAME");

        reloadList();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key finishes the activity and consumes the event. Any other key goes to the
        // base class.
        boolean stopProgress = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                finish();
                stopProgress = true;
                break;
            }
        }

        if (stopProgress)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
