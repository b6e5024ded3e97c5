/**
 * Callback that receives an index and a number through handle.
 */
public abstract interface ValueListener
{

	public abstract void handle(int index, int number);
}
