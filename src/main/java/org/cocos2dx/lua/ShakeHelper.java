/*
 * Detects a phone shake from the accelerometer and reports it through ShakeEventListener. Start
 * registers for sensor updates, and each sample after the first turns the change from the previous
 * reading into a scaled speed, keeping those above 20. Once more than mInterval ms have passed,
 * the kept speeds are averaged against mSpeed and then cleared. Stop unregisters and needs Start
 * to have run first.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Vector;

/*
 * 摇一摇效果 
 * */
public class ShakeHelper implements SensorEventListener{
	
	/** 
     * 摇晃检测阈值，越小越灵敏 
     */  
	private int mSpeed = 130;
    /**
     * Overwritten by the constructor; it serves both as the window length in ms and as the divisor
     * in the speed formula.
     */
    private int mInterval = 50;       //间隔时间 ms
 
    private Context mContext;
    
    private SensorManager mSensorManager;

    private Sensor mSensor;
    
    private ShakeEventListener mEventListener = null;
    
    private float LastX;
    private float LastY;
    private float LastZ;
    private long LastTime;
    private boolean m_bIsFirst;

    /**
     * Speeds collected in the current window; cleared at the end of each window and on Start.
     */
    private Vector<Double> mVecSpeed = new Vector<Double>();
    
    
    
    public ShakeHelper(Context ctx, int interval, ShakeEventListener eventListener)
    {
    	this.mContext = ctx;
    	this.mInterval = interval;
    	mEventListener = eventListener;
    }
    
    public void Start()
    {
    	mSensorManager = ( SensorManager ) mContext.getSystemService( Context.SENSOR_SERVICE );
    	// Without an accelerometer nothing is registered, and no callback ever comes.
    	if( mSensorManager != null ) mSensor = mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
        if( mSensor != null )
        {  
            mSensorManager.registerListener( this, mSensor, SensorManager.SENSOR_DELAY_GAME );
        }  
        mVecSpeed.clear();
        // Makes the next sample a fresh baseline, so a reading from before Start is never compared
        // against.
        m_bIsFirst = true;
    }
    
    public void Stop()
    {
    	mSensorManager.unregisterListener(this);
    }
    
    public interface ShakeEventListener
    {
    	//回调函数
    	public void CBShakePhone();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The first sample only seeds the previous reading and the window start time.
        if (m_bIsFirst){
        	m_bIsFirst = false;
            LastX = sensorEvent.values[0];  
            LastY = sensorEvent.values[1];  
            LastZ = sensorEvent.values[2];  
            LastTime = System.currentTimeMillis();
            return;
		} 
        float x = sensorEvent.values[0];  
        float y = sensorEvent.values[1];  
        float z = sensorEvent.values[2];  
        float deltaX1 = x - LastX;  
        float deltaY1 = y - LastY;  
        float deltaZ1 = z - LastZ;  
        LastX = x;  
        LastY = y;  
        LastZ = z;  
       
        // Example: with mInterval 50, a change of 1.0 along one axis gives 1.0 / 50 * 10000 = 200,
        // which is above the default threshold of 130.
        double speed = Math.sqrt(deltaX1 * deltaX1+deltaY1
                * deltaY1+deltaZ1 * deltaZ1)/ mInterval * 10000; 
        if(speed > 20){
        	mVecSpeed.add(speed);
        }

        long currentTime = System.currentTimeMillis();  
        
        if(currentTime - LastTime > mInterval)
        {
        	LastTime = currentTime;
        	
        	boolean bIsShake = false;
        	// mInterval/1000 is integer division, so for intervals under 1000 ms this is 0 and one
        	// kept sample is enough to average.
        	if(mVecSpeed.size() > 1.0 * (mInterval/1000))
        	{
        		//数据平均值大于等于阈值 mSpeed
        		double speedTotal = 0;
        		for (Double dSpeed : mVecSpeed) {
        			speedTotal += dSpeed;
        		}

        		if(speedTotal/mVecSpeed.size() >= mSpeed)
        		{
        			bIsShake = true;
        		}
        	}
        	// Cleared every window, shake or not, so each decision uses only that window's
        	// samples.
        	mVecSpeed.clear();
        	if(bIsShake)
        	{
        		// Called on the thread delivering sensor events, and the listener passed to the
        		// constructor must be non-null.
        		mEventListener.CBShakePhone();
        	}
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


}
