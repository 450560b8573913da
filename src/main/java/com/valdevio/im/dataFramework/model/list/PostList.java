/*
 * List of Post models kept newest first by add date. Posts whose key id is already present are
 * rejected, and addAll routes every element through addPost.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Post;

import java.util.Collection;

public class PostList extends ListBase<Post> {

	private static final long serialVersionUID = 1L;

	/**
	 * Inserts before the first post with an earlier add date, else appends, so equal dates keep
	 * arrival order. For example, 5,3 plus 4 gives 5,4,3. Returns false for an existing key id.
	 */
	public boolean addPost(Post entity){
		boolean added = false;
		if(!exist(entity)){
			added = true;
			boolean insert = false;
			for(int i=0;i<size();i++){
				Post p = get(i);
				int result = p.getAddDate().compareTo(entity.getAddDate());
				if(result < 0){
					add(i, entity);
					insert = true;
					break;
				}
			}
			if(!insert){
				add(entity);
			}
		}
		return added;
	}

	public boolean exist(Post entity){
		Post p = find(entity.getKeyId());
		return p != null;
	}

	@Override
	public boolean addAll(Collection<? extends Post> collection) {
		boolean added = false;
		for(Post entity : collection){
			if(addPost(entity)){
				added = true;
			}
		}
		return added;
	}
}
