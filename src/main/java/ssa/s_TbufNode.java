/*
 * Holds one buffer entry: row values or a BOS/EOS marker, with its list links.
 */
package ssa;

final class s_TbufNode
{
  protected s_AttrVal[] _attrs = null;
  protected boolean     _isBOSorEOS;
  protected s_TbufNode  _next = null;
  protected s_TbufNode  _prev = null;

  protected s_TbufNode() {}
}
