/*
 * Supplies the recent-message DAO, and reading value creates the lazy root database on its first
 * use.
 */
package services

import contracts.database.RecentMessageDao

import entities.room.databases.RootDatabase

import kotlin.Lazy

class RecentMessageDaoProvider(private val rootDatabase: Lazy<RootDatabase>) : () -> RecentMessageDao
{
    override fun invoke(): RecentMessageDao = rootDatabase.value.recentMessageDao
}
