/*
 * Lets the user reorder, delete and merge in problems on a working copy of the current document's
 * problem list, then applies the result if the dialog is accepted. setup must run before execute,
 * because it creates the list wrapper and the move buttons that handleAction and update use; all
 * of that state is static and shared. execute fills the list, shows the platform dialog and, when
 * it returns 201, hands the listed problems and selection to the document. Documents created for
 * merging or as a placeholder are held in mergeDocs_ and destroyed after every showing, accepted
 * or not.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.util.List;
import com.lanvetix.q.util.ListIterator;
import com.lanvetix.q.xml.XmlDocumentReader;

public abstract class ManageProblemsDialogManager extends DialogManager
{
	public static final int ACTION_MOVE_UP = 1;
	public static final int ACTION_MOVE_DOWN = 2;
	public static final int ACTION_DELETE = 3;
	public static final int ACTION_MERGE = 4;

	/**
	 * Shares the getPrompt switch with the action codes, so it must stay distinct from them.
	 */
	public static final int PROMPT_TITLE = 100;

	private static ManageProblemsDialogManager instance_;
	private static QList list_;
	private static QActionControl moveUpButton_;
	private static QActionControl moveDownButton_;
	private static List mergeDocs_;
	private static DialogListManager listManager_;

	public ManageProblemsDialogManager()
	{
		instance_ = this;

		mergeDocs_ = new List();
	}

	public static ManageProblemsDialogManager getInstance()
	{
		return instance_;
	}

	public void setup(QList list, QTaskArea taskArea)
	{
		list_ = list;

		listManager_ = new DialogListManager(list_);

		moveUpButton_ = taskArea.addButton(ACTION_MOVE_UP);
		moveDownButton_ = taskArea.addButton(ACTION_MOVE_DOWN);
		taskArea.addButton(ACTION_DELETE);
		taskArea.addVerticalSeparator();
		taskArea.addButton(ACTION_MERGE);
	}

	public String getPrompt(int actionIndex)
	{
		switch (actionIndex)
		{
			case PROMPT_TITLE:
				return "Manage Problems";

			case ACTION_MOVE_UP:
				return "Move Up";

			case ACTION_MOVE_DOWN:
				return "Move Down";

			case ACTION_DELETE:
				return "Delete Problem";

			case ACTION_MERGE:
				return "Merge from File";
		}

		return null;
	}

	public String getImageName(int actionIndex)
	{
		switch (actionIndex)
		{
			case ACTION_MOVE_UP:
				return "MOVE_UP_PROBLEM";

			case ACTION_MOVE_DOWN:
				return "MOVE_DOWN_PROBLEM";

			case ACTION_DELETE:
				return "DELETE_PROBLEM";

			case ACTION_MERGE:
				return "MERGE_PROBLEMS";
		}

		return null;
	}

	public void handleAction(int actionIndex)
	{
		switch (actionIndex)
		{
			case ACTION_MOVE_UP:
			{
				// Row 0 cannot move up. The problem is removed and reinserted one row higher with
				// the same item data, and the selection follows it: selection 2 becomes 1.
				if (listManager_.getSelectionIndex() > 0)
				{
					Problem prob = (Problem)
						listManager_.getSelectedItem();

					int index = listManager_.getSelectionIndex();

					listManager_.removeItem(index);
					listManager_.insertItem(prob.getName(),prob,index-1);
					listManager_.setSelectionIndex(index-1);
				}
				break;
			}
			case ACTION_MOVE_DOWN:
			{
				// The last row cannot move down; otherwise this mirrors the move-up case.
				if (listManager_.getSelectionIndex() < listManager_.getItemCount()-1)
				{
					Problem prob = (Problem)
						listManager_.getSelectedItem();

					int index = listManager_.getSelectionIndex();

					listManager_.removeItem(index);
					listManager_.insertItem(prob.getName(),prob,index+1);
					listManager_.setSelectionIndex(index+1);
				}
				break;
			}
			case ACTION_DELETE:
			{
				int index = listManager_.getSelectionIndex();

				listManager_.removeItem(index);

				// Keep at least one problem in the list
				if (listManager_.getItemCount() == 0)
				{
					// The placeholder document goes into mergeDocs_ so it is destroyed with the
					// merged documents when the dialog closes.
					Document doc = new Document();

					mergeDocs_.pushToBottom(doc);

					Problem prob = doc.currentProblem();

					listManager_.addItem(prob.getName(),prob);
				}

				// When the removed row was last, the selection steps back one: deleting row 2 of 3
				// leaves 2 rows and selects row 1, while deleting the only row selects the
				// placeholder at 0.
				if (index == listManager_.getItemCount())
				{
					index--;
				}

				listManager_.setSelectionIndex(index);
				break;
			}
			case ACTION_MERGE:
			{
				FileChooserDialogManager fileChooserDialogManager =
					FileChooserDialogManager.getInstance();
	
				// Only a result of 201 from the file chooser leads to the merge; any other result
				// does nothing.
				if (fileChooserDialogManager.showOpenDialog() == 201)
				{
					// Every problem already listed has load called on it before the file is read.
					for (int i = 0; i < listManager_.getItemCount(); i++)
					{
						((Problem)listManager_.getItem(i)).load();
					}

					String path = fileChooserDialogManager.getPath();
					XmlDocumentReader documentReader = XmlDocumentReader.getInstance();
					// A read result of 0 is taken as success; any other value shows the error
					// dialog and adds nothing.
					if (documentReader.read(path) == 0)
					{
						Document mergeDoc = new Document(documentReader);
						// Kept in mergeDocs_ until the dialog closes, while its problems are
						// appended to the end of the list.
						mergeDocs_.pushToBottom(mergeDoc);

						ListIterator iterator = mergeDoc.problems();
						while (iterator.hasNext())
						{
							Problem prob = (Problem)iterator.next();
							listManager_.addItem(prob.getName(),prob);
						}

						iterator.destroy();
					}

					else
					{
						MessageDialogManager.execute(
							"Unable to read file " + path,
							"Equator File Read Error",
							MessageDialogManager.ICON_ERROR);
					}
				}
				break;
			}
		}

		// Runs after every action so both move buttons match the new selection.
		update();
	}

	public void update()
	{
		moveUpButton_.setEnabled(list_.getSelectionIndex() > 0);
		moveDownButton_.setEnabled(listManager_.getSelectionIndex() < listManager_.getItemCount()-1);
	}

	/**
	 * Requires setup to have run. The current problem is captured first so the main window is
	 * redrawn only if the document's current problem changes.
	 */
	public static void execute()
	{
		Document doc = MainWindowManager.getDocument();

		Problem currentProblem = doc.currentProblem();

		ManageProblemsDialogManager instance = getInstance();

		ListIterator iterator = doc.problems();

		while (iterator.hasNext())
		{
			Problem prob = (Problem)iterator.next();
			listManager_.addItem(prob.getName(),prob);
		}

		iterator.destroy();

		// Selects the document's current problem so the dialog opens on it.
		listManager_.setSelectionIndex(doc.getCurrentProblemIndex());

		instance.update();

		if (instance.platformShowDialog() == 201)
		{
			// Each merge document forgets every problem still in the list before all of them are
			// destroyed below.
			for (int i = 0; i < mergeDocs_.size(); i++)
			{
				Document mergeDoc = (Document)mergeDocs_.getElement(i);

				for (int j = 0; j < listManager_.getItemCount(); j++)
				{
					mergeDoc.forget((Problem)listManager_.getItem(j));
				}
			}

			List prolist = new List();

			for (int i = 0; i < listManager_.getItemCount(); i++)
			{
				prolist.pushToBottom(listManager_.getItem(i));
			}

			// The document receives the problems in list order, with the selected one as current.
			doc.update(prolist,(Problem)listManager_.getSelectedItem());

			prolist.destroy();
		}

		mergeDocs_.destroyAllElements();

		// Emptying the shared list lets the next execute start fresh, since it only appends.
		listManager_.removeAllItems();

		if (currentProblem != doc.currentProblem())
		{
			MainWindowManager.getInstance().displayCurrentProblem();
		}
	}
}
