/*
 * Hosts five tabs, each with its own static stack of CustomFragment objects whose last entry is
 * the screen shown in R.id.container. Switching tabs takes the old tab's top fragment off screen
 * and keeps its stack, then shows the new tab's top, seeding an empty stack with that tab's root
 * fragment. Fragments push screens through addFragment and go back through onBack, which pops the
 * stack and shows the entry below with merged arguments. The stacks are static, so they are shared
 * across activity instances and are cleared in onCreate.
 */
package com.pellevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevel.custom.CustomActivity;
import com.pellevel.custom.CustomFragment;
import com.pellevel.fragments.CreateFoon;
import com.pellevel.fragments.FoonList;
import com.pellevel.fragments.MyAccount;
import com.pellevel.fragments.SearchOptions;
import com.pellevel.fragments.Setting;
import com.pellevel.fragments.WorldOptions;
import com.pellevel.location.LocationAdapter;
import com.pellevel.location.LocationImpl;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;

import java.util.ArrayList;

public class TabActivity extends CustomActivity {
    /**
     * Public, unlike the other four stacks, so code outside this class can reach the first tab's
     * stack directly.
     */
    public static final ArrayList<CustomFragment> STACK_TAB1 = new ArrayList<CustomFragment>();
    private static final ArrayList<CustomFragment> STACK_TAB2 = new ArrayList<CustomFragment>();
    private static final ArrayList<CustomFragment> STACK_TAB3 = new ArrayList<CustomFragment>();
    private static final ArrayList<CustomFragment> STACK_TAB4 = new ArrayList<CustomFragment>();
    private static final ArrayList<CustomFragment> STACK_TAB5 = new ArrayList<CustomFragment>();

    /**
     * The selected tab view is kept disabled, which blocks re-clicking it; its id keys the stack
     * lookups in onBack, addFragment and onSaveInstanceState.
     */
    public View currentTab;

    public TextView lblHeader;
    /**
     * Waits for a single location fix: the first update nulls the field and unregisters the
     * listener, so onResume stops adding it back.
     */
    private LocationAdapter loc = new LocationAdapter() {
	@Override
	public void onLocationChange(Location location) {
	    loc = null;
	    LocationImpl.removeListener(this);
	}
    };

    /** The server no longer knows the session: the user is told why and logged out. */
    private BroadcastReceiver sessionExp = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    Toast.makeText(THIS, intent.getStringExtra("extraData"), Toast.LENGTH_LONG).show();
	    MyAccount.logout(THIS);
	}
    };

    private View.OnClickListener tabListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    setCurrentTab(v.getId());
	}
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.tab_container);

	findViewById(R.id.tab1).setOnClickListener(tabListener);
	findViewById(R.id.tab2).setOnClickListener(tabListener);
	findViewById(R.id.tab3).setOnClickListener(tabListener);
	findViewById(R.id.tab4).setOnClickListener(tabListener);
	findViewById(R.id.tab5).setOnClickListener(tabListener);

	// The static stacks outlive the previous activity, so they are emptied here and each tab
	// starts again from its root fragment.
	STACK_TAB1.clear();
	STACK_TAB2.clear();
	STACK_TAB3.clear();
	STACK_TAB4.clear();
	STACK_TAB5.clear();

	lblHeader = (TextView) findViewById(R.id.lblHeader);
	setHeader();

	// A tab id saved in onSaveInstanceState takes precedence over the one from the launching
	// intent; both fall back to tab1.
	if (savedInstanceState != null) {
	    setCurrentTab(savedInstanceState.getInt("extraData", R.id.tab1));
	} else {
	    setCurrentTab(getIntent().getIntExtra("extraData", R.id.tab1));
	}

	registerReceiver(sessionExp, new IntentFilter("BROADCAST_SESSION_EXPIRE"));
    }

    /** The header shows the user's name, smaller past 17 characters. */
    public void setHeader() {
	// Example: an 8-character first name and a 9-character last name give 18 characters with the
	// space, which is above 17, so the text drops to size 10.
	String name = StaticData.user.getFname() + " " + StaticData.user.getLname();
	if (name.length() > 17) {
	    lblHeader.setTextSize(10f);
	}
	lblHeader.setText(name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	outState.putInt("extraData", currentTab.getId());
	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
	super.onResume();
	if (loc != null) {
	    LocationImpl.addListener(loc);
	}
    }

    @Override
    protected void onPause() {
	super.onPause();
	LocationImpl.removeListener(loc);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	unregisterReceiver(sessionExp);
    }

    public void setCurrentTab(int id) {
	// When the user may not create, selecting the create tab only shows a dialog and the current
	// tab stays selected.
	if (id == R.id.tab3 && StaticData.user.isDisableCreate()) {
	    Utils.showDialog(THIS, R.string.err_disable_create);
	} else {
	    // currentTab is null on the first call from onCreate; otherwise only the old tab's top
	    // fragment leaves the screen, so returning to that tab shows the same screen.
	    if (currentTab != null) {
		removeFragment(currentTab.getId());
		currentTab.setEnabled(true);
	    }

	    currentTab = findViewById(id);
	    currentTab.setEnabled(false);

	    // newF is built on every call but only used when that stack is empty; an unknown id
	    // selects the view but shows nothing.
	    if (id == R.id.tab1) {
		checkTabStatus(STACK_TAB1, new FoonList());
	    } else if (id == R.id.tab2) {
		checkTabStatus(STACK_TAB2, new WorldOptions());
	    } else if (id == R.id.tab3) {
		checkTabStatus(STACK_TAB3, new CreateFoon());
	    } else if (id == R.id.tab4) {
		checkTabStatus(STACK_TAB4, new SearchOptions());
	    } else if (id == R.id.tab5) {
		checkTabStatus(STACK_TAB5, new Setting());
	    }
	}
    }

    /**
     * Shows the top fragment of the tab stack, seeding the stack with newF if it is empty.
     */
    private void checkTabStatus(ArrayList<CustomFragment> list, CustomFragment newF) {
	if (list.size() == 0) {
	    list.add(newF);
	}
	CustomFragment f = list.get(list.size() - 1);
	addRemove(true, f);
    }

    /**
     * Returns null both for an unknown id and for an empty stack, so callers need only a null
     * check before reading the top entry.
     */
    private ArrayList<CustomFragment> getTabStack(int tab) {
	ArrayList<CustomFragment> list = null;

	if (tab == R.id.tab1 && STACK_TAB1.size() > 0) {
	    list = STACK_TAB1;
	} else if (tab == R.id.tab2 && STACK_TAB2.size() > 0) {
	    list = STACK_TAB2;
	} else if (tab == R.id.tab3 && STACK_TAB3.size() > 0) {
	    list = STACK_TAB3;
	} else if (tab == R.id.tab4 && STACK_TAB4.size() > 0) {
	    list = STACK_TAB4;
	} else if (tab == R.id.tab5 && STACK_TAB5.size() > 0) {
	    list = STACK_TAB5;
	}

	return list;
    }

    /**
     * Takes the top fragment off screen without popping it from the list; returns the stack, or
     * null when there is nothing to remove.
     */
    private ArrayList<CustomFragment> removeFragment(int id) {
	ArrayList<CustomFragment> list = getTabStack(id);

	if (list != null) {
	    CustomFragment f = list.get(list.size() - 1);
	    addRemove(false, f);
	}

	return list;
    }

    /**
     * Each add or remove is its own transaction, committed even after state is saved; any
     * exception is printed and swallowed.
     */
    public void addRemove(boolean add, CustomFragment f) {
	try {
	    if (add) {
		getSupportFragmentManager().beginTransaction().add(R.id.container, f).addToBackStack(null).commitAllowingStateLoss();
	    } else {
		getSupportFragmentManager().beginTransaction().remove(f).addToBackStack(null).commitAllowingStateLoss();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Changes the list only; what is on screen is left to the caller.
     */
    public void popStack(int id) {
	ArrayList<CustomFragment> list = getTabStack(id);
	if (list != null && list.size() > 0) {
	    list.remove(list.size() - 1);
	}
    }

    /**
     * Pushes f and swaps it in for the current top unless the top is already of the same class, in
     * which case nothing changes; an empty or unknown stack returns null untouched.
     */
    public ArrayList<CustomFragment> addFragment(int id, CustomFragment f) {
	ArrayList<CustomFragment> list = getTabStack(id);

	if (list != null) {
	    CustomFragment current = list.get(list.size() - 1);

	    if (current.getClass() != f.getClass()) {
		addRemove(false, current);
		list.add(f);
		addRemove(true, f);
	    }
	}

	return list;
    }

    public void addFragment(CustomFragment f) {
	addFragment(currentTab.getId(), f);
    }

    /**
     * After clearing, the tab is seeded again with its root fragment the next time setCurrentTab
     * selects it.
     */
    public void clearTabStack(int tab) {
	if(getTabStack(tab)!=null){
	    // The shown fragment leaves the screen with its stack.
	    if (tab == currentTab.getId())
		removeFragment(tab);
	    getTabStack(tab).clear();
	}
    }

    @Override
    public void onClick(View v) {
	setCurrentTab(v.getId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is consumed here, so onBack decides between popping a screen and asking to exit.
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    onBack();
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    public void onBack() {
	onBack(currentTab.getId(), null);
    }

    public void onBack(Bundle arg) {
	onBack(currentTab.getId(), arg);
    }

    /**
     * With more than one entry the top leaves both screen and list and the entry beneath is shown
     * again; a single-entry or empty stack asks to exit instead.
     */
    private void onBack(int tab, Bundle arg) {
	ArrayList<CustomFragment> list = getTabStack(tab);

	if (list != null && list.size() > 1) {
	    list = removeFragment(tab);
	    list.remove(list.size() - 1);

	    CustomFragment f = list.get(list.size() - 1);
	    // If the revealed fragment has arguments and the caller passed a bundle, the fragment's
	    // entries are copied into it, overwriting equal keys; with no caller bundle its own are
	    // kept; with none of its own it takes the caller's, possibly null.
	    if (f.getArg() != null) {
		if (arg != null) {
		    arg.putAll(f.getArg());
		} else {
		    arg = f.getArg();
		}
	    }

	    f.setArg(arg);
	    addRemove(true, f);
	} else {
	    Utils.showDialog(this, getString(R.string.alert_exit), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    finish();
		    StaticData.clear();
		}
	    });
	}
    }
}
