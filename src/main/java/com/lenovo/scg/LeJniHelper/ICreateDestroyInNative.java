/*
 * Base for objects whose native counterpart is created by Init and released by Finish, with the
 * native pointer kept in m_handleC between calls.
 */
package com.lenovo.scg.LeJniHelper;

// 这个类用于在Java和Native之间通过手动调用来管理对象的创建销毁, 而不是在GC的finalize中自动销毁
public abstract class ICreateDestroyInNative
{
	// 在c中可以通过把c需要创建销毁的对象的指针保存在这里，下次继续的时候继续使用
	protected long m_handleC = 0;

	protected abstract void DestructC(long inst);
	protected abstract long ConstructC();

	// 根据调用的Construct的状态判断m_handlerC 是否为NULL
	public boolean Init()
	{
		m_handleC = ConstructC();
		return m_handleC != 0;
	}

	public void Finish()
	{
		if(m_handleC != 0)
		{
			DestructC(m_handleC);
			// Resetting to 0 makes any further Finish call do nothing until Init succeeds again.
			m_handleC = 0;
		}
	}
}
