/*
 * Records a stream of track points for a sport session, keeping running distance, point counts and
 * speeds, and can append each point to a file as it arrives. addTrailInfoToArray is the single
 * entry for new points: it may write the point through saveOneItem, counts it, and for used points
 * updates the start point, a two-point window and the distance. Speeds and last values are read
 * from that window. saveOverToFile ends the record and stops further points being accepted, while
 * recoveryOldStatusFromFile reloads a saved list and resets the counters to it.
 */
package com.belsazo.sdk.base;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 保存路迹实例,可进行数据恢复,增量保存
 */
public class TrailManager
{
    /**
     * While recording, this holds at most the last two used points, because each add past two
     * drops the oldest; after recovery it holds every point read back, and its size then stays
     * fixed as each add drops one.
     */
    private List<TrailInfo> mTrailList; // 路迹数组
    private IncremFile mIncreamFile; // 文件句柄
    private TrailJSonParser parser; // 解析组件
    private boolean bAutoSave; // 是否自动保存信息
    /**
     * Grows only between two consecutive used points whose sport state is 0 on both sides; a step
     * touching any other state adds nothing.
     */
    private double dDistance; // 当前记录的路程
    private double dExtraDistance; // 额外的路程
    /**
     * Set by saveOverToFile and not cleared outside the constructor, so once true every later
     * point is ignored.
     */
    private boolean bFinish; // 是否保存Finished
    private BelsazoUtil util = BelsazoUtil.getInstance();
    private int iPointUsed = 0; // 有效点数

    private int iPointTotal = 0; // 总点数(包括无效点)
    private TrailInfo mStartPoint; // 开始点(用于计算平均配速用)

    private MyConfig myconfig;

    public TrailManager()
    {
        myconfig = MyConfig.getInstance();
        init();
    }

    private void init()
    {
        bAutoSave = false;
        dDistance = 0;
        bFinish = false;
        parser = new TrailJSonParser();
        if (mIncreamFile == null)
        {
            mIncreamFile = new IncremFile();
        }
        if (mTrailList == null)
        {
            mTrailList = new ArrayList<TrailInfo>();
        }

        clear();
    }
    
    public void setExtraDistance(double distance)
    {
        // Not reset by init; it only counts toward getDistance.
        dExtraDistance = distance;
    }
    
    public double getExtraDistance()
    {
        return dExtraDistance;
    }

    public int getTrialCounts()
    {
        return mTrailList == null ? 0 : mTrailList.size();
    }

    public int getPointTotal()
    {
        return iPointTotal;
    }

    public int getPointUsed()
    {
        return iPointUsed;
    }

    public double getLastLat()
    {
        return (mTrailList != null && mTrailList.size() > 0) ? mTrailList.get(mTrailList.size() - 1).getLat() : 0;
    }

    public double getLastLng()
    {
        return (mTrailList != null && mTrailList.size() > 0) ? mTrailList.get(mTrailList.size() - 1).getLng() : 0;
    }

    public int getLastState()
    {
        return (mTrailList != null && mTrailList.size() > 0) ? mTrailList.get(mTrailList.size() - 1).getSportState()
                : 0;
    }

    public long getLastTime()
    {
        return (mTrailList != null && mTrailList.size() > 0) ? mTrailList.get(mTrailList.size() - 1).getTime() : 0;
    }

    public List<TrailInfo> getList()
    {
        return mTrailList;
    }

    public void setIncreamSave(boolean bAutoSave)
    {
        this.bAutoSave = bAutoSave;
    }

    public void releaseResource()
    {
        clear();
        mTrailList = null;
    }

    public void clear()
    {
        if (mTrailList != null)
        {
            mTrailList.clear();
        }
    }

    /**
     * Points whose getUsed() is 0 still raise iPointTotal and, with auto save in debug mode, are
     * written to the file, but they never enter the list, set the start point or add distance.
     */
    public void addTrailInfoToArray(TrailInfo info)
    {
        if(bFinish)
        {
            return;
        }
        
        if (mTrailList == null || info == null)
        {
            return;
        }

        boolean bNeedSave = true;
        if (info.getUsed() == 0)
        {
            bNeedSave = false;
        }
        
        if (myconfig.getSystemConfig() != null &&myconfig.getSystemConfig().getDebugMode())
        {
            bNeedSave = true;
        }

        if (bAutoSave && bNeedSave)
        {
            saveOneItem(info);
        }

        iPointTotal++;
        if (info.getUsed() != 0)
        {
            iPointUsed++;
        }
        else
        {
            return;
        }

        // The first used point stays the reference for getAverageSpeed even after the window drops
        // it from the list.
        if (iPointUsed == 1)
        {
            mStartPoint = info;
        }

        mTrailList.add(info);
        int iLen = mTrailList.size();
        if (iLen < 2)
        {
            return;
        }

        // 计算当前的路程
        if (mTrailList.get(iLen - 1).getSportState() == 0 && mTrailList.get(iLen - 2).getSportState() == 0)
        {
            dDistance += util.GetShortDistance(mTrailList.get(iLen - 1).getLng(), mTrailList.get(iLen - 1).getLat(),
                    mTrailList.get(iLen - 2).getLng(), mTrailList.get(iLen - 2).getLat());
        }
        

        // 只保留最近两个点
        if (iLen > 2)
        {
            mTrailList.remove(0);
        }
    }

    // 最近点速度:米/秒(以最近2点为基准）
    public double getLastSpeed()
    {
        int iLen = mTrailList.size();
        if (iLen < 2)
        {
            return 0;
        }

        if (mTrailList.get(iLen - 1).getSportState() != 0 || mTrailList.get(iLen - 2).getSportState() != 0)
        {
            return 0;
        }

        double dKm = util.GetShortDistance(mTrailList.get(iLen - 1).getLng(), mTrailList.get(iLen - 1).getLat(),
                mTrailList.get(iLen - 2).getLng(), mTrailList.get(iLen - 2).getLat());

        long lms = mTrailList.get(iLen - 1).getTime() - mTrailList.get(iLen - 2).getTime();
        if (lms <= 0)
        {
            return 0;
        }

        // Computed as 1000 times the distance from GetShortDistance divided by the time
        // difference; for example, a distance of 3 over a difference of 1500 gives 1000 * 3 / 1500
        // = 2.
        return 1000 * dKm / lms;
    }

    // 平均速度:米/秒(以开始点和最近点为基准）
    public double getAverageSpeed()
    {
        int iLen = mTrailList.size();
        if (iLen < 2)
        {
            return 0;
        }

        // Only the last point's state is checked; the start point's state is not.
        if (mTrailList.get(iLen - 1).getSportState() != 0)
        {
            return 0;
        }

        // Straight-line distance from the start point to the last point, not the accumulated
        // dDistance, so a route that returns near its start gives a low average.
        double dKm = util.GetShortDistance(mTrailList.get(iLen - 1).getLng(), mTrailList.get(iLen - 1).getLat(),
                mStartPoint.getLng(), mStartPoint.getLat());

        long lms = mTrailList.get(iLen - 1).getTime() - mStartPoint.getTime();
        if (lms <= 0)
        {
            return 0;
        }

        return 1000 * dKm / lms;
    }

    private void saveOneItem(TrailInfo info)
    {
        if (mIncreamFile == null || parser == null)
        {
            return;
        }

        // Debug mode selects the parser's full form of each written line.
        boolean bFullMode = false;
        if (myconfig.getSystemConfig() != null)
        {
            bFullMode = myconfig.getSystemConfig().getDebugMode();
        }

        String sContent = parser.getStringByTrailInfo(info, bFullMode);
        if (sContent == null || sContent.isEmpty())
        {
            return;
        }

        mIncreamFile.saveOneItemAutoSeperate(sContent);
    }

    public void saveOverToFile()
    {
        if (mIncreamFile != null)
        {
            // With no file handle, bFinish stays false and points keep being accepted.
            bFinish = true;
            mIncreamFile.saveOverToFile();
        }
    }

    public void saveAllToFile()
    {
        // Once points have been dropped from the list (only the last two are kept while recording),
        // rewriting the file from it would lose every earlier point.
        if (mTrailList == null || parser == null || mIncreamFile == null || mTrailList.size() < iPointUsed)
        {
            return;
        }

        boolean bFullMode = false;
        if (myconfig.getSystemConfig() != null)
        {
            bFullMode = myconfig.getSystemConfig().getDebugMode();
        }

        // For example, after recovering ten points iPointUsed equals the list size and the whole
        // list is rewritten; one added point leaves the list at 10 against 11 used, so every later
        // call returns early.
        String sString = parser.getJsonByTrailList(mTrailList, bFullMode);
        if (sString == null || sString.isEmpty())
        {
            return;
        }

        mIncreamFile.rewriteFile(sString);
    }

    public void recoveryAllFromFile()
    {
        if (mTrailList == null || parser == null || mIncreamFile == null)
        {
            return;
        }

        String sString = mIncreamFile.readContentFromFile();
        if (sString == null || sString.isEmpty())
        {
            return;
        }

        // The old list object is emptied before the field is replaced, so a list obtained earlier
        // through getList is left empty instead of keeping its points.
        mTrailList.clear();
        mTrailList = parser.getListFromString(sString);
    }

    public void setFilename(String sFilename)
    {
        if (mIncreamFile != null)
        {
            mIncreamFile.setFilename(sFilename);
        }
    }

    public int getDistance()
    {
        // The sum is truncated toward zero, e.g. 1234.9 plus 100.5 gives 1335.
        return (int)(dDistance + dExtraDistance);
    }

    public void deleteDataFile()
    {
        if (mIncreamFile != null)
        {
            mIncreamFile.deleteDataFile();
        }
    }

    public void recoveryOldStatusFromFile()
    {
        recoveryAllFromFile();
        if (mTrailList != null)
        {
            int iLen = mTrailList.size();
            // Both counters become the recovered length, which keeps saveAllToFile allowed until
            // the next point is added.
            iPointUsed = iLen;
            iPointTotal = iLen;
            if (iLen > 0)
            {
                mStartPoint = mTrailList.get(0);
                // Distance restarts at zero instead of being summed over the recovered points, so
                // getDistance reports only dExtraDistance until new steps with state 0 arrive.
                dDistance = 0;
                if (myconfig.isLogOut())
                {
                    Log.d(myconfig.getTag(), "TrailManager recorvery dDistance:" + dDistance);
                }
            }
        }
    }
}
