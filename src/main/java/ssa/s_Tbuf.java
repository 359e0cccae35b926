/*
 * Buffers fetched rows in a doubly linked list of nodes with a cursor position, plus a chained
 * pool of discarded nodes that later allocations reuse together with their value arrays. Each node
 * is either a data row or a BOS/EOS marker bounding the result. getnext and getprev move the
 * cursor and keep _pos as its 0-based index, while clear and clear_keepcurrent move nodes into the
 * pool instead of dropping them.
 */
package ssa;

final class s_Tbuf {
	private s_StmtPrepInfo _prepinfo = null;
	private s_TbufNode _curnode = null;
	/**
	 * Position before any node has been reached.
	 */
	private static final int TBUF_POS_UNKNOWN = -2;
	/**
	 * False until the cursor is first placed; the first getnext then starts at the head and the
	 * first getprev at the tail.
	 */
	private boolean _ispos;
	private int _pos;
	private s_TbufNode _first = null;
	private s_TbufNode _last = null;
	private s_TbufNode _recycled = null;
	private int _length = 0;
	private int _recycledlength = 0;

	private final int tbuflist_length()
	{
		return _length;
	}

	private final s_TbufNode tbuflist_first()
	{
		return _first;
	}

	private final s_TbufNode tbuflist_last()
	{
		return _last;
	}

	private final s_TbufNode tbuflist_next(s_TbufNode curnode)
	{
		if(curnode == null)
			return null;
		else
			return curnode._next;
	}

	private final s_TbufNode tbuflist_prev(s_TbufNode curnode)
	{
		if(curnode == null)
			return null;
		else
			return curnode._prev;
	}

	private final void tbuflist_clear()
	{
		if(_last != null) // when the list is not empty
		{
			_recycledlength += _length;
			// Splices the whole list onto the front of the pool in constant time; the nodes keep
			// their arrays.
			_last._next = _recycled;
			_recycled = _first;
		}
		_last = null;
		_first = null;
		_length = 0;
	}

	private final void tbuflist_insertfirst(s_TbufNode e)
	{
		if(e == null)
			return;
		if(_first == null) // when the list is empty
		{
			_last = e;
			_first = e;
			e._prev = null;
			e._next = null;
		} else
		{
			e._next = _first;
			_first._prev = e;
			e._prev = null;
			_first = e;
		}
		_length++;
	}

	private final void tbuflist_insertlast(s_TbufNode e)
	{
		if(e == null)
			return;
		if(_first == null) // when the list is empty
		{
			_last = e;
			_first = e;
			e._prev = null;
			e._next = null;
		} else
		{
			e._prev = _last;
			_last._next = e;
			e._next = null;
			_last = e;
		}
		_length++;
	}

	private final void tbuflist_remove(s_TbufNode e)
	{
		// e must be a node of this list; no membership check is made.
		if(_length == 0 || e == null)
			return;
		if(e == _first)
		{
			if(e._next != null)
				e._next._prev = null;
			else
				_last = null;
			_first = e._next;
		} else
		if(e == _last)
		{
			e._prev._next = null;
			_last = e._prev;
		} else
		{
			e._prev._next = e._next;
			e._next._prev = e._prev;
		}
		_length--;
	}

	private final s_TbufNode tbuflist_getrecycled()
	{
		if(_recycledlength == 0)
			return null;
		s_TbufNode nrc = _recycled;
		// Unlinks from the pool head and clears the new head's _prev, since pooled nodes still
		// hold links from the list they left.
		_recycled = _recycled._next;
		if(_recycled != null)
			_recycled._prev = null;
		_recycledlength--;
		return nrc;
	}

	protected s_Tbuf(s_StmtPrepInfo prepinfo)
	{
		_ispos = false;
		_pos = TBUF_POS_UNKNOWN;
		_curnode = null;
		_prepinfo = prepinfo;
	}

	private final s_AttrVal[] createattrs() throws SsaException
	{
		int colcount = _prepinfo.s_colcount;
		s_AttrVal tval[] = new s_AttrVal [colcount];
		// Fills from the last column down: for 3 columns, i takes 2, 1, 0 and stops at -1; with 0
		// columns the array is empty.
		int i = colcount;
		do
		{
			if(--i < 0)
				break;
			tval[i] = s_AttrVal.valueObjectFactory(_prepinfo.getColType(i));
		} while(true);
		return tval;
	}

	private final s_TbufNode createnode()
	{
		s_TbufNode n = tbuflist_getrecycled();
		if(n == null)
			n = new s_TbufNode();
		return n;
	}

	private final s_TbufNode createnodewithattrs() throws SsaException
	{
		s_TbufNode n = createnode();
		// A pooled node keeps its existing array, so its values are overwritten rather than
		// reallocated.
		if(n._attrs == null)
			n._attrs = createattrs();
		return n;
	}

	protected final s_TbufNode getnext()
	{
		if(tbuflist_length() == 0)
			return null;
		if(!_ispos)
		{
			_ispos = true;
			_curnode = tbuflist_first();
			_pos = 0;
		} else
		{
			// Once past the end, _curnode is null and stays null on later calls, and _pos stays at
			// the last index. With 3 nodes, for example, the calls give positions 0, 1, 2 and then
			// null with _pos still 2.
			_curnode = tbuflist_next(_curnode);
			if(_curnode != null)
				_pos++;
		}
		return _curnode;
	}

	protected final s_TbufNode getprev()
	{
		if(tbuflist_length() == 0)
			return null;
		if(!_ispos)
		{
			_ispos = true;
			_curnode = tbuflist_last();
			_pos = tbuflist_length() - 1;
		} else
		{
			_curnode = tbuflist_prev(_curnode);
			if(_curnode != null)
				_pos--;
		}
		return _curnode;
	}

	protected final void setpos(boolean forwardonly)
	{
		if(forwardonly)
		{
			_ispos = true;
			_curnode = tbuflist_first();
			_pos = 0;
		} else
		{
			_ispos = true;
			_curnode = tbuflist_last();
			_pos = tbuflist_length() - 1;
		}
	}

	protected final int getpos()
	{
		return _pos;
	}

	protected final void clear()
	{
		tbuflist_clear();
		_ispos = false;
		_pos = TBUF_POS_UNKNOWN;
		_curnode = null;
	}

	protected final void clear_keepcurrent()
	{
		// If there is no current node, nothing is kept: the list ends empty, with _pos 0.
		tbuflist_remove(_curnode);
		tbuflist_clear();
		tbuflist_insertlast(_curnode);
		_ispos = true;
		_pos = 0;
		_curnode = tbuflist_first();
	}

	protected final s_AttrVal[] addfirst() throws SsaException
	{
		s_TbufNode tn = createnodewithattrs();
		tn._isBOSorEOS = false;
		tbuflist_insertfirst(tn);
		return tn._attrs;
	}

	protected final s_AttrVal[] addlast() throws SsaException
	{
		s_TbufNode tn = createnodewithattrs();
		tn._isBOSorEOS = false;
		tbuflist_insertlast(tn);
		return tn._attrs;
	}

	protected final void addBOSfirst(boolean forcenewnode)
	{
		s_TbufNode tn = null;
		// Without forcenewnode, a non-empty list reuses its head as the BOS marker instead of
		// adding a node.
		if(forcenewnode || tbuflist_length() == 0)
		{
			tn = createnode();
			tbuflist_insertfirst(tn);
		} else
		{
			tn = tbuflist_first();
		}
		tn._isBOSorEOS = true;
	}

	protected final void addEOSlast()
	{
		s_TbufNode tn = createnode();
		tbuflist_insertlast(tn);
		tn._isBOSorEOS = true;
	}
}
