/*
 * Keeps Votes ordered by ascending record date and merges incoming votes by key id. addVotes
 * either inserts a new entry in date order or updates a matching one in place, and the query
 * methods read each stored entry's show flag, name and user id.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Votes;

public class VotesList extends ListBase<Votes> {
	private static final long serialVersionUID = 1L;


	/**
	 * Returns true when the vote was inserted, and false when its key id was already present and
	 * the stored entry was updated instead.
	 */
	public boolean addVotes(Votes entity) {
		boolean result = true;
		if(!exist(entity))
		{
			boolean added=false;

			// Inserts before the first stored vote with a later date, so equal dates keep their
			// arrival order; e.g. dates [1,3,5] plus a new 3 gives an insert at index 2, producing
			// [1,3,3,5].
			for (int i = 0; i < size(); i++)
			{
				Votes tmpVote = get(i);
				int dateVal = tmpVote.getRecordDate().compareTo(entity.getRecordDate());
				if(dateVal > 0)
				{
					add(i, entity);
					added = true;
					break;
				}
			}

			// No later date was found, which includes the empty list, so the vote goes at the end.
			if(!added)
			{
				add(entity);
			}
		}
		else
		{
			// Copies only the deleted flag and record date onto each entry with the same key id;
			// the entry keeps its position even when its date changes.
			for (int i = 0; i < size(); i++)
			{
				Votes tmp = get(i);
				if(tmp.getKeyId().equals(entity.getKeyId()))
				{
					tmp.setDeleted(entity.getDeleted());
					tmp.setRecordDate(entity.getRecordDate());
				}
			}
			result = false;
		}

		return result;
	}

	public boolean exist(Votes entity) {
		Votes vote = find(entity.getKeyId());

		return (vote != null ? true : false);
	}

	public boolean hasData(){
		// Returns true at the first shown entry; an empty list gives false.
		for (Votes item : VotesList.this) {
			if (item.isShow()) {
				return true;
			}
		}
		return false;
	}

	public String getNames(){
		StringBuilder sb = new StringBuilder();
		// Only shown entries with non-empty names are joined, using " , "; e.g. shown A, hidden B
		// and shown C give "A , C".
		for (Votes item : VotesList.this) {
			if (item.isShow() && !item.getName().equals("")) {
				if(!sb.toString().equals("")){
					sb.append(" , ");
				}
				sb.append(item.getName());
			}
		}
		return sb.toString();
	}



	public void removeEntity(String keyid) {
		Votes item = find(keyid);
		if (item != null) {
			remove(item);
			item = find(keyid);
		}
	}

	public boolean containsUserId(String id) {
		if (id != null && !id.isEmpty()) {
			for (Votes item : VotesList.this) {
				// Counts shown entries only, unlike getByUserId; a null or empty id gives false.
				if (item.isShow() && id.equals(item.getUserId())) {
					return true;
				}
			}
		}
		return false;
	}

	public Votes getByUserId(String userId) {
		if (userId != null && !userId.isEmpty()) {
			// Returns the first match whatever its show flag, or null.
			for (Votes item : VotesList.this) {
				if (userId.equals(item.getUserId())) {
					return item;
				}
			}
		}
		return null;
	}

	
}
