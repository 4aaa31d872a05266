import javax.microedition.rms.RecordStore;

public class GameData extends GameCanvas
{
    public int timesDetected;
    public int savedTotal;

    public final void loadData()
    {
        RecordStore store = null;

        try
        {
            // The store is opened without creating it. A missing store, or a record shorter than
            // 28 bytes, leaves both fields unchanged.
            store = RecordStore.openRecordStore("gamedata", false);
            byte[] ba = store.getRecord(1);
            store.closeRecordStore();
            
            // timesDetected only rises. Bytes must be 0 to 127 because Java bytes are signed: 5 and 1
            // in ba[28] and ba[29] give 133.
            this.timesDetected = Math.max(this.timesDetected, ba[27]);
            // Value stored as four 7-bit groups, least significant first
            this.savedTotal = ba[28] + (ba[29] << 7) + (ba[30] << 14) + (ba[31] << 21);
        }
        catch (Exception ex)
        {
            if (store != null)
            {
                try
                {
                    store.closeRecordStore();
                }
                catch (Exception closeEx)
                {
                }
            }
        }
    }
    public final void hideNotify()
    {
        super.hideNotify();
    }
}
