/*
 * Keeps a ten-slot high-score table, highest first, in record 1 of an RMS record store. The
 * constructor runs load, which either creates that record from the empty slots or reads the table
 * back from it. save opens the store without creating it and overwrites record 1, so it depends on
 * load having run first. insert saves after every insertion, and getEntries returns the live
 * array, so changes callers make to it change the table itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore
{
    private Entry[] entries = new Entry[10];

    public ScoreStore()
    {
        load();
    }

    public Entry[] getEntries()
    {
        return entries;
    }

    /**
     * Answers true at the first empty slot or the first entry the score strictly beats; in a full
     * table a score that only ties the lowest gives false.
     */
    public boolean hasSlotFor(int score)
    {
        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i] == null)
                return true;

            if (score > entries[i].getScore())
                return true;
        }

        return false;
    }

    public void insert(String name, int score)
    {
        for (int i = 0; i < entries.length; i++)
        {
            // Strict comparison places a new score below equal ones. Example: for 90, 70, 50,
            // inserting 80 stops at index 1 and shifts 70 and 50 down one slot, and any tenth
            // entry falls off the end.
            if (entries[i] == null || score > entries[i].getScore())
            {
                // At the last index nothing is shifted; the new entry just replaces the tenth.
                if (i < entries.length - 1)
                {
                    System.arraycopy(entries, i, entries, i + 1, entries.length - (i + 1));
                }

                entries[i] = new Entry(name, score);

                break;
            }
        }

        save();
    }

    public void save()
    {
        RecordStore r=null;

        try {
            r=RecordStore.openRecordStore("test", false);
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            DataOutputStream dos=new DataOutputStream(bos);

            // Every slot is written, and empty ones become "No Record" with score -1, so the
            // record holds ten name and score pairs.
            for (int i = 0; i < entries.length; i++)
            {
                if (entries[i] != null)
                {
                    dos.writeUTF(entries[i].getName());
                    dos.writeInt(entries[i].getScore());
                }
                else
                {
                    dos.writeUTF("No Record");
                    dos.writeInt(-1);
                }
            }
            byte[] data=bos.toByteArray();
            r.setRecord(1, data, 0, data.length);
            bos.close();
            r.closeRecordStore();
        } catch(Exception ex) {
        	try {
				r.closeRecordStore();
			} catch (Exception ex2) {
			}
        }
    }

    public void load()
    {
        RecordStore r=null;
        ByteArrayInputStream bis=null;
        DataInputStream dis=null;
        byte[] data=null;

        try{
            r=RecordStore.openRecordStore("test", true);

            // A new store gets record 1 built from the current slots, which are all empty when
            // called from the constructor, so later saves have a record to overwrite.
            if (r.getNumRecords() == 0)
            {
                ByteArrayOutputStream bos=new ByteArrayOutputStream();
                DataOutputStream dos=new DataOutputStream(bos);

                for (int i = 0; i < entries.length; i++)
                {
                    if (entries[i] != null)
                    {
                        dos.writeUTF(entries[i].getName());
                        dos.writeInt(entries[i].getScore());
                    }
                    else
                    {
                        dos.writeUTF("No Record");
                        dos.writeInt(-1);
                    }
                }

                data=bos.toByteArray();
                r.addRecord(data, 0, data.length);
                bos.close();
            }
            else
            {
                data=r.getRecord(1);
                if(data!=null){
                    bis=new ByteArrayInputStream(data);
                    dis=new DataInputStream(bis);
                    for (int i = 0; i < entries.length; i++)
                    {
                        String name=dis.readUTF();
                        int score=dis.readInt();
                        // Score -1 marks an empty slot, so a stored score of -1 reads back as
                        // empty.
                        if(score != -1)
                            entries[i]=new Entry(name, score);
                        else
                            entries[i]=null;
                    }
                    bis.close();
                }
            }
            r.closeRecordStore();
        } catch(Exception ex) {
        	try {
				r.closeRecordStore();
			} catch (Exception ex2) {
			}
        }
    }

    public static class Entry
    {
        String name;
        int score;
        
        public Entry(String name, int score)
        {
            this.name = name;
            this.score = score;
        }

        public String getName()
        {
            return name;
        }

        public int getScore()
        {
            return score;
        }
    }
}
